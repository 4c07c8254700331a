package au.jallemex.app.interfaces;

/**
 * Receives the customer contact picked for a booking: its id (-1 for the customer itself) and the
 * name shown for it.
 */
public interface Contactable {
    void customerContactId(int id, String groupName);
}
