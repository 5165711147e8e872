/*
 * Drives a library restart for TvController. As a state listener, it launches a
 * RestartLibraryTask, with itself as the restart listener, when the state becomes
 * RESTARTING_LIBRARY. When that task reports completion, it unregisters and reconnects. Errors are
 * ignored.
 */
package com.zennolor.pavc.viera.connection;

final class RestartHandler implements StateListener, RestartListener {
    final TvController owner;
    private final String udn;

    RestartHandler(TvController tvController, String udn) {
        this.owner = tvController;
        this.udn = udn;
    }

    @Override
    public final void onRestartFinished() {
        this.owner.removeListener(this);
        // Reconnects to the given UDN first, then to the last connected UDN; with neither, it
        // reports DISCONNECTED.
        if (this.udn != null) {
            this.owner.connect(this.udn);
        } else if (this.owner.lastUdn != null) {
            this.owner.connect(this.owner.lastUdn);
        } else {
            this.owner.state = LibraryState.DISCONNECTED;
            this.owner.postState("RestartLibrary", LibraryState.DISCONNECTED);
        }
    }

    @Override
    public final void onError(ErrorCode eventError) {
    }

    @Override
    public final void onStateChanged(LibraryState newState) {
        if (newState == LibraryState.RESTARTING_LIBRARY) {
            // A new task is created each time RESTARTING_LIBRARY is reported, using the owner's
            // context.
            new RestartLibraryTask(this.owner.context, this).execute(new Void[0]);
        }
    }
}
