/**
 * Offers a single static method that returns immediately and changes no state.
 */
public class NoOp
{
  public static void doNothing() { return; }
}
