package com.dralerix.melteno.template;

/**
 * Holds the game handler, so the game's calls reach the activity that hosts it.
 */
public class PubShareService {
    private static final PubShareService INSTANCE = new PubShareService();
    private GameHandlerInterface gameHandler;

    public static PubShareService getInstance() {
        return INSTANCE;
    }

    public void setGameHandler(GameHandlerInterface gameHandler) {
        this.gameHandler = gameHandler;
    }
}
