package com.belbefen.africancila.pojo;

/**
 * A "categoryPint" document: the same fields as a home category.
 */
public class PintCategoryModel extends CategoryModel {
}
