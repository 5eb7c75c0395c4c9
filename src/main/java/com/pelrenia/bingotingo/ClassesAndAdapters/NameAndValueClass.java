package com.pelrenia.bingotingo.ClassesAndAdapters;

/**
 * One statistic of the profile: its name and its value.
 */
public class NameAndValueClass {

    private String name;
    private int value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
