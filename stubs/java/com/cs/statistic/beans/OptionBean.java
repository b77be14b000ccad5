// Stand-in for the statistics SDK's upload option (com.cs.statistic.beans.OptionBean): an option
// code and its value.
package com.cs.statistic.beans;

public class OptionBean {

    private final int option;
    private final boolean value;

    public OptionBean(int option, boolean value) {
        this.option = option;
        this.value = value;
    }

    @Override
    public String toString() {
        return option + ":" + value;
    }
}
