/*
 * Keeps one installed app per ORMLite row, with its name, package and a checked flag. A name
 * comparator orders the apps for display.
 */
package com.elrezo.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.Comparator;

/**
 * An installed app; a checked row is a hidden app. Rows are matched by packageName.
 */
@DatabaseTable
public class SelectedAppBean {

    @DatabaseField(generatedId = true)
    private int tableId;
    @DatabaseField
    private String appName;
    @DatabaseField
    private String packageName;
    /**
     * A plain boolean column; a new bean starts unchecked (false) until setChecked is called.
     */
    @DatabaseField
    private boolean isChecked;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /** Orders apps by name, ignoring case. */
    public static Comparator<SelectedAppBean> getAppNameComparator() {
        return new Comparator<SelectedAppBean>() {
            @Override
            public int compare(SelectedAppBean first, SelectedAppBean second) {
                // String.valueOf turns a null name into the text "null", so a nameless app sorts
                // as that word instead of throwing.
                return String.valueOf(first.getAppName()).compareToIgnoreCase(String.valueOf(second.getAppName()));
            }
        };
    }
}
