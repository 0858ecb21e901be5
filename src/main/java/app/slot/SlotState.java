package app.slot;

import model.SlotInfo;

public final class SlotState {
  public int columns;
  public int kind;
  public int rows;

  public SlotState() {
    kind = 0;
    rows = 0;
    columns = 0;
  }

  public SlotState(int kind, int rows, int columns) {
    this.kind = kind;
    this.rows = rows;
    this.columns = columns;
  }

  // An order of 3 takes the second argument as rows; any other order takes it as columns.
  public SlotState(int kind, int columns, int rows, int order) {
    if (order != 3) {
      this.kind = kind;
      this.columns = columns;
      this.rows = rows;
      return;
    }
    this.kind = kind;
    this.rows = columns;
    this.columns = rows;
  }

  // Leaves every field at zero; the argument is not used.
  public SlotState(int ignored) {}

  /**
   * Flags are checked in the order kindThree, kindTwo, kindZero, so the first one set wins. Those
   * kinds get zero rows and columns, and only kind 1 keeps the container's size.
   */
  public static SlotState fromState(SlotInfo container) {
    if (container.kindThree) return new SlotState(3, 0, 0, 2);
    if (container.kindTwo) return new SlotState(2, 0, 0, 2);
    if (container.kindZero) return new SlotState(0, 0, 0, 2);
    // This constructor takes rows before columns.
    return new SlotState(1, container.rows, container.columns);
  }

  public final boolean isKindThree() {
    return kind == 3;
  }
}
