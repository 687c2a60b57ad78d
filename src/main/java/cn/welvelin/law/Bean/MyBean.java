package cn.welvelin.law.Bean;

public class MyBean {
    public String id;   //ID
    public String Name; //名称
    public String year; //年
}
