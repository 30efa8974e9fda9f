/*
 * Holds two nested callback interfaces, one passing a data object and one reporting control
 * events.
 */
package callbacks;

public class Callbacks {

    public interface Receiver {
        void onData(Object pdata);
    }

    public interface Listener {
        void onReset();

        void onToggle(boolean pflag);

        void onName(String pname);

        void onScale(float pvalue);

        void onMove(float px, float py);
    }
}
