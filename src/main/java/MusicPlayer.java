/*
 * Plays one MIDI track at a time through static methods that share a single current player,
 * guarded by the class lock. init must run first, because players are built from the MIDlet's
 * resources and report to the single listener instance. startTrack records the track and its loop
 * mode even while sound is off, then replaces any playing track and starts the new one. The
 * listener restarts a track that ends when looping was asked for, and otherwise drops and closes
 * players that end or stop.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public class MusicPlayer implements PlayerListener {
    private static boolean soundEnabled = true;
    private static Player currentPlayer = null;
    public static int loopCount;
    public static int currentTrack;
    private static MusicPlayer instance;
    private static MIDlet midlet;

    public static void init(MIDlet m) {
        midlet = m;
        instance = new MusicPlayer();
    }

    /**
     * Prefetching acquires the player's resources before start, and every player reports its
     * events to the shared instance.
     */
    public static Player createPlayer(String resource) throws Exception {
        Player player = Manager.createPlayer(
                midlet.getClass().getResourceAsStream(resource),
                "audio/midi");
        player.addPlayerListener(instance);
        player.prefetch();
        return player;
    }

    public static synchronized void stopPlayer(boolean closeCompletely) {
        if (currentPlayer != null) {
            try {
                currentPlayer.stop();
            } catch (Exception e) {
            }
            currentPlayer.close();
            currentPlayer = null;
        }
        // A full stop also sets currentTrack to -2, while stopMusic leaves it unchanged.
        if (closeCompletely) {
            currentTrack = -2;
        }
    }

    /**
     * Turning sound off stops and drops the current player; turning it back on does not start
     * anything by itself.
     */
    public static synchronized void setEnabled(boolean enabled) {
        soundEnabled = enabled;
        if (!enabled && currentPlayer != null) {
            try {
                currentPlayer.stop();
            } catch (Exception e) {
            }
            currentPlayer.close();
            currentPlayer = null;
        }
    }

    public static void playTitle() {
        playTrack(0);
    }

    public static void playTrack(int id) {
        startTrack(id, 1);
    }

    // a loop count of -1 makes the track loop
    public static synchronized void startTrack(int id, int loopCount) {
        // Both values are stored before the sound check, so they reflect the requested track even
        // while muted.
        MusicPlayer.loopCount = loopCount;
        currentTrack = id;
        if (!soundEnabled) {
            return;
        }
        try {
            if (currentPlayer != null) {
                currentPlayer.stop();
                currentPlayer.close();
            }
            // Each id from 0 to 12 maps to one MIDI resource.
            switch (id) {
                case 0:
                    currentPlayer = createPlayer("/title.mid");
                    break;
                case 1:
                    currentPlayer = createPlayer("/spear.mid");
                    break;
                case 2:
                    currentPlayer = createPlayer("/river.mid");
                    break;
                case 3:
                    currentPlayer = createPlayer("/netfish.mid");
                    break;
                case 4:
                    currentPlayer = createPlayer("/lurefish.mid");
                    break;
                case 5:
                    currentPlayer = createPlayer("/memory.mid");
                    break;
                case 6:
                    currentPlayer = createPlayer("/logrun.mid");
                    break;
                case 7:
                    currentPlayer = createPlayer("/gover.mid");
                    break;
                case 8:
                    currentPlayer = createPlayer("/victory.mid");
                    break;
                case 9:
                    currentPlayer = createPlayer("/win.mid");
                    break;
                case 10:
                    currentPlayer = createPlayer("/council.mid");
                    break;
                case 11:
                    currentPlayer = createPlayer("/lose.mid");
                    break;
                case 12:
                    currentPlayer = createPlayer("/menu.mid");
                    break;
            }
            currentPlayer.start();
            // Volume is set after start, on the 0 to 100 scale, when the player offers that
            // control.
            VolumeControl ctrl = (VolumeControl) currentPlayer.getControl("VolumeControl");
            if (ctrl != null) {
                ctrl.setLevel(40);
            }
        } catch (Exception e) {
        }
    }

    public static void stopMusic() {
        stopPlayer(false);
    }

    /**
     * loopCount is read from the shared static, so looping applies to whichever track is playing.
     */
    public void playerUpdate(Player p, String event, Object eventData) {
        // A looping track restarts when it reaches the end of media, and the player is closed if
        // restarting fails.
        if (event == END_OF_MEDIA && loopCount == -1) {
            try {
                p.start();
                return;
            } catch (Exception e) {
                p.close();
            }
        }
        // An ended or stopped player is closed, since no player is used again, and is no longer the
        // current one; the lock keeps startTrack and the stops from using it meanwhile.
        if ((event == END_OF_MEDIA && p.getState() != Player.STARTED) || event == STOPPED) {
            synchronized (MusicPlayer.class) {
                if (p == currentPlayer) {
                    currentPlayer = null;
                }
            }
            p.close();
        }
    }
}
