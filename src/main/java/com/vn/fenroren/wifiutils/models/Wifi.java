package com.vn.fenroren.wifiutils.models;

public class Wifi {
    public int Post;
    /**
     * Both start empty, but the three-argument constructor accepts null.
     */
    public String Name = "";
    public String Pass = "";

    public Wifi() {

    }

    public Wifi(String name, String pass, int post) {
        Name = name;
        Pass = pass;
        Post = post;
    }
}
