/*
 * Holds a network's name, password and list position. The no-argument constructor leaves Name and
 * Pass as empty strings.
 */
package com.vn.fenroren.wifiutils.models;

public class Wifi {
    public int Position;
    public String Name = "";
    public String Pass = "";

    public Wifi() {

    }

    public Wifi(String name, String pass, int position) {
        Name = name;
        Pass = pass;
        Position = position;
    }
}
