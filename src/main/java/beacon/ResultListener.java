/*
 * Single callback reporting an operation's outcome as a success flag.
 */
package beacon;

public interface ResultListener {

    void onResult(boolean success);

}
