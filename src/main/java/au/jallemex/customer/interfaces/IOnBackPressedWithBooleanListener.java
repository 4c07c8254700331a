package au.jallemex.customer.interfaces;

/** A fragment that handles the back key itself; true means it did. */
public interface IOnBackPressedWithBooleanListener {
    boolean onBackPressedWithBoolean();
}
