package cast;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's link to the shared CastContext (made when the video_cast plugin starts): its session
 * manager, and its cast state handed to every observer. getInstance throws while there is none.
 */
public final class CastHelper {
    private static CastHelper instance;

    private final CastContext castContext;
    private final List<CastStateObserver> observers = new CopyOnWriteArrayList<>();

    private CastHelper(CastContext castContext) {
        this.castContext = castContext;
        castContext.addCastStateListener(newState -> {
            for (CastStateObserver observer : observers) {
                observer.onCastStateChanged(newState);
            }
        });
    }

    public static synchronized CastHelper getInstance() {
        if (instance == null) {
            instance = new CastHelper(CastContext.getSharedInstance());
        }
        return instance;
    }

    public SessionManager getSession() {
        return castContext.getSessionManager();
    }

    public void addListener(CastStateObserver observer) {
        observers.add(observer);
    }

    public void removeListener(CastStateObserver observer) {
        observers.remove(observer);
    }
}
