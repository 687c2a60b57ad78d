/*
 * Backs a ListView with MyBean records and opens the Web activity for a tapped row. Each row shows
 * the record's Name and year. The constructor registers this adapter as the list's item-click
 * listener, so creating it also wires up taps. The ListView then calls getCount, getItemViewType
 * and getView to draw rows. getView inflates the item layout once per new row and keeps its two
 * TextViews in a ViewHolder tag, so recycled rows skip the lookups. onItemClick passes the
 * record's id and a fixed section label to Web as the extras "Item" and "Title".
 */
package cn.welvelin.law.BaseAdapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.welvelin.law.Bean.MyBean;
import cn.welvelin.law.R;
import cn.welvelin.law.Web;

import java.util.List;

public class ExplainAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
    private Context mContext;
    private List<MyBean> mList;
    private LayoutInflater mInflater;
    /**
     * The list is kept by reference, so each row reads whatever the caller's list holds at the
     * moment it is drawn.
     */
    public ExplainAdapter(Context context, List<MyBean> list, ListView listView) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
        listView.setOnItemClickListener(this);
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItemViewType returns 2 for every position, so only the type-2 branches below ever
        // run.
        int type = getItemViewType(position);
        ViewHolder viewHolder = null;
        // 第一次加载的时候convertView是null，也就是没有历史view
        if (convertView == null) {
            // 找到数据类型，创建对应类型的视图
            if (type == 2){
                viewHolder = new ViewHolder();
                // 先根据xml建立view视图
                convertView = mInflater.inflate(R.layout.item, null);
                // 在view视图中找到对象的子组件并赋予viewHolder相关属性
                viewHolder.Title = convertView.findViewById(R.id.textView2);
                viewHolder.Year = convertView.findViewById(R.id.textView3);
                // 将viewHolder中的元素绑定到viewTag
                convertView.setTag(viewHolder);
            }
        } else {
            // 如果有历史视图，按viewType取出viewHolder
            // 恢复现场，给相应view给滚动起来
            switch (type){
                case 1:
                    viewHolder = (ViewHolder)convertView.getTag();
                    break;
                case 2:
                    // The tag set when this row was first inflated is read back here, so the
                    // findViewById lookups are not repeated on scroll.
                    viewHolder = (ViewHolder)convertView.getTag();
                    break;
                default:
                    break;
            }

        }
        // 更新内容，给理论上无论有没有重用视图，重新把上新数据都可以更新一份
        switch (type){
            case 1:
                break;
            case 2:
                // Both TextViews are filled from mList at this same position, so a recycled row
                // shows the current record and not the one it last displayed.
                viewHolder.Title.setText(mList.get(position).Name);
                viewHolder.Year.setText(mList.get(position).year);
            default:
                break;
        }
        // 填充完后才返回view
        return convertView;
    }
    class ViewHolder {
        public TextView id;     //id
        public TextView Title;     //标题
        public TextView Year;   //年月
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position past the end of mList throws IndexOutOfBoundsException, which is caught and
        // printed, and no activity is started.
        try {
            String Id =mList.get(position).id;
            Intent intent = new Intent(mContext, Web.class);
            intent.putExtra("Item", Id);
            // The Title extra tells Web which section the id belongs to; this adapter always sends
            // the label "解释".
            intent.putExtra("Title", "解释");
            mContext.startActivity(intent);
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so it identifies a record only while the list order
        // stays the same.
        return position;
    }
    @Override
    public int getViewTypeCount() {
        // getItemViewType must return values from 0 up to this count minus one; it returns 2,
        // which fits within 3.
        return 3;//item类型数
    }
    @Override
    public int getItemViewType(int position) {
        if(position==0){
            return 2;
        }else {
            return 2;
        }
    }
}
