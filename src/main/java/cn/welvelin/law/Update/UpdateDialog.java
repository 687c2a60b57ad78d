/*
 * Shows an update prompt from an UpdateBean and, on tap, installs the APK from the app cache or
 * downloads it first. show() puts the bean into the fragment arguments, and onCreate reads it back
 * into mUpdateBean. onCreateView then fills the title, content and size from it, so the bean must
 * be present before the view is built. The download runs through AppUpdater's net manager and
 * reports back via DownloadCallBack, whose callbacks update the same upgrade button.
 */
package cn.welvelin.law.Update;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import cn.welvelin.law.R;

import java.io.File;

public class UpdateDialog extends DialogFragment {

    private static final String KEY_DOWNLOAD_BEAN = "download_bean";
    private UpdateBean mUpdateBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // The fragment arguments are restored when the fragment is re-created, so the bean is
            // read from them rather than passed in directly.
            mUpdateBean = (UpdateBean) args.getSerializable(KEY_DOWNLOAD_BEAN);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_updater, container, false);
        TextView tvTitle = v.findViewById(R.id.tv_title);
        TextView tvContent = v.findViewById(R.id.tv_content);
        final TextView tvUpdater = v.findViewById(R.id.tv_update);
        tvTitle.setText(mUpdateBean.title);
        tvContent.setText(mUpdateBean.content);
        tvUpdater.setText("升级(" + mUpdateBean.size + ")");
        tvUpdater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final File cacheDir = getActivity().getCacheDir();
                // The APK is named after VersionCode, so a file already downloaded for the same
                // version is found and installed without downloading again.
                final File file = new File(cacheDir, mUpdateBean.VersionCode + ".apk");
                // If VersionCode contains a path separator, e.g. "x/1", the file would sit in
                // cacheDir/x; the parent check rejects that and the click does nothing.
                if (!cacheDir.equals(file.getParentFile())) {
                    return;
                }
                if (file.exists()) {
                    dismiss();
                    Utils.installApk(getActivity(), file);
                } else {
                    // The button stays disabled while the download runs, so repeated taps do not
                    // start a second download; success and failure both enable it again.
                    view.setEnabled(false);
                    // 正式开始下载
                    AppUpdater.getInstance().getNetManager().download(mUpdateBean.url, file, new DownloadCallBack() {
                        @Override
                        public void success(File downloadFile) {
                            view.setEnabled(true);
                            if (!isAdded()) {
                                return;// 对话框已关闭，文件留在缓存，下次点升级直接安装
                            }
                            dismiss();
                            Utils.installApk(getActivity(), downloadFile);

                        }

                        @Override
                        public void progress(int progress) {
                            // Each progress report replaces the size label with a percentage; for
                            // example, 42 shows as "42%".
                            tvUpdater.setText(progress + "%");
                        }

                        @Override
                        public void failed(Throwable e) {
                            view.setEnabled(true);
                        }

                    });
                }
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Drops the dialog's title bar and makes its window background transparent so only the
        // custom layout shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static void show(FragmentActivity fragmentActivity, UpdateBean updateBean) {
        if (fragmentActivity.isFinishing() || fragmentActivity.isDestroyed()) {
            return;// 界面已关闭或已重建
        }
        Bundle args = new Bundle();
        args.putSerializable(KEY_DOWNLOAD_BEAN, updateBean);
        UpdateDialog dialog = new UpdateDialog();
        dialog.setArguments(args);
        dialog.show(fragmentActivity.getSupportFragmentManager(), "updateVersionShowDialog");
    }
}
