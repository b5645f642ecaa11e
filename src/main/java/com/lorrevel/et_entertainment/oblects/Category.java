/*
 * A category kept as a plain holder. The id, name and content type are fixed at construction, and
 * the selected flag is the only value that can change afterwards.
 */
package com.lorrevel.et_entertainment.oblects;

/**
 * A content category. The selected flag is changed by CategoryAdapter.
 */
public class Category {
    private String id;
    private String categoryName;
    private String contentType;
    private boolean selected;

    public Category(String id, String categoryName, String contentType, boolean selected) {
        this.id = id;
        this.categoryName = categoryName;
        this.contentType = contentType;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * This is only a setter. Keeping a single category selected at a time is up to the caller,
     * which must clear the others itself.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
