/*
 * Plain mutable input for SlotState.fromState: three kind flags plus a row count and a column
 * count.
 */
package model;

/**
 * What a slot holds: one of the kind flags, or a grid of rows and columns.
 */
public final class SlotInfo {
    public boolean kindThree;
    public boolean kindTwo;
    public boolean kindZero;
    public int rows;
    public int columns;
}
