/*
 * Gson-mapped report of kind "category_level" recording that a category, identified by a string
 * id, reached a new integer level.
 */
package com.velbetec.speechtrainer.reports.pojos;

import com.google.gson.annotations.SerializedName;

public class CategoryLevelReport extends Report {
    @SerializedName("category_id")
    private String categoryId;

    @SerializedName("new_level")
    private int newLevel;

    public String getCategoryId() {
        return categoryId;
    }

    public int getNewLevel() {
        return newLevel;
    }

    public CategoryLevelReport() {
        super("category_level");
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setNewLevel(int newLevel) {
        this.newLevel = newLevel;
    }
}
