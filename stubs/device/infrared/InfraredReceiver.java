package device.infrared;

/**
 * Stand-in for the visioguide's infrared receiver (a device, no library for it): the one
 * receiver hands each code it picks up ({@link #receive(int)}) to the listener the app set.
 */
public class InfraredReceiver {

    public interface Listener {
        void onCode(int code);
    }

    private static final InfraredReceiver INSTANCE = new InfraredReceiver();

    private Listener listener;

    public static InfraredReceiver getInstance() {
        return INSTANCE;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void receive(int code) {
        Listener current = listener;
        if (current != null) current.onCode(code);
    }
}
