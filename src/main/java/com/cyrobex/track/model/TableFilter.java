/*
 * Describes one table filter as a type, an operation and a string value, with an optional second
 * type for the value. The two constructors differ only in that fourth argument, and valueType has
 * no setter, so it is fixed at construction.
 */
package com.cyrobex.track.model;

public class TableFilter {
    private FilterType type;
    private FilterOperation operation;
    private String value;
    private FilterType valueType;

    /**
     * Leaves valueType null, so getValueType on an object built here always returns null.
     */
    public TableFilter(FilterType type,FilterOperation operation,String value){
        this.type=type;
        this.operation=operation;
        this.value=value;
    }
    public TableFilter(FilterType type,FilterOperation operation,String value,FilterType valueType){
        this.type=type;
        this.operation=operation;
        this.value=value;
        this.valueType=valueType;
    }

    public void setType(FilterType type) {
        this.type = type;
    }

    public void setOperation(FilterOperation operation) {
        this.operation = operation;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public FilterType getType() {
        return type;
    }

    public FilterOperation getOperation() {
        return operation;
    }

    public String getValue() {
        return value;
    }

    public FilterType getValueType() {
        return valueType;
    }
}
