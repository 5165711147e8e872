package com.zennolor.pavc.viera.connection;

/**
 * Starts the restart task once the library enters RESTARTING_LIBRARY and deregisters itself when
 * the restart finishes.
 */
final class RestartHandler implements StateListener, RestartListener {
    final TvController owner;
    private final String target;

    RestartHandler(TvController tvController, String url) {
        this.owner = tvController;
        this.target = url;
    }

    @Override
    public final void onRestartFinished() {
        this.owner.removeListener(this);
        // Reconnects to the given url first, then to the last connected UDN; with neither, it
        // reports DISCONNECTED.
        if (this.target != null) {
            this.owner.connect(this.target);
        } else if (this.owner.lastUrl != null) {
            this.owner.connect(this.owner.lastUrl);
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
            new RestartLibraryTask(this.owner.context, this).execute(new Void[0]);
        }
    }
}
