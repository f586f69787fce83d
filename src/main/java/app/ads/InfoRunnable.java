/*
 * Runs on an executor. It asks Services.INSTANCE.debugSessionManager whether a debug session is
 * active for the menu's context, session id and token. If no session is active, it starts one. If
 * one is active, it submits a DebugTask to the executor passed in, using code 4 for kind 0 and
 * code 3 for every other kind.
 */
package app.ads;

import com.google.android.gms.internal.ads.zzgbn;

import core.Services;

public final class InfoRunnable implements Runnable {
    public final AdDebugMenu info;
    public final zzgbn executor;
    public final int kind;
    public InfoRunnable(AdDebugMenu info, zzgbn executor, int kind) {
        super();
        this.kind = kind;
        this.info = info;
        this.executor = executor;
    }
    


    @Override 
    public void run() {    
        // Any kind other than 0 takes the default branch; DebugDialogListener passes 1 for its
        // load button.
        switch (this.kind) {
            case 0:
            	{
	            	Services services = Services.INSTANCE;
		            // When no session is active, this run only starts one and queues no DebugTask.
		            if (!services.debugSessionManager.isSessionActive(this.info.context, this.info.sessionId, this.info.sessionToken)) {
		            	services.debugSessionManager.startSession(this.info.context, this.info.sessionId, this.info.sessionToken);
		            } else {
		            	executor.execute(new DebugTask(this.info, 4));
		            }
            	}
            	return;

            default: 
                {
            		Services services = Services.INSTANCE;
		            if (!services.debugSessionManager.isSessionActive(this.info.context, this.info.sessionId, this.info.sessionToken)) {
		            	services.debugSessionManager.startSession(this.info.context, this.info.sessionId, this.info.sessionToken);	
		            } else {
		            	executor.execute(new DebugTask(this.info, 3));
		            }    
            	}
        }         
    }  
}
