/*
 * Checks the music through MusicPlayer's public currentTrack and its private currentPlayer, read
 * by reflection. The title track 0 plays on the menu, and track 6 plays once a log run starts.
 * Nothing plays after the event ends or while the sound is switched off from the menu's entry 3.
 * The title plays again once the sound is back on, until pauseApp stops it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.List;
import javax.microedition.media.Player;

import org.junit.Test;

public class MusicPlayerTest
{
  // the player of the track on now, or null; these machines have no sound device, so its state
  // shows whether it plays
  private static Player current() throws Exception
  {
    Field field = MusicPlayer.class.getDeclaredField("currentPlayer");
    field.setAccessible(true);
    return (Player) field.get(null);
  }

  private static void assertPlaying(int track) throws Exception
  {
    assertEquals(track, MusicPlayer.currentTrack);
    assertEquals(Player.STARTED, current().getState());
  }

  private static void switchSound() throws Exception
  {
    List menu = (List) Phone.waitFor(List.class);
    menu.setSelectedIndex(3, true);
    // Calls the listener directly with the list's select command, as the phone does on a pick.
    Phone.midlet.commandAction(List.SELECT_COMMAND, menu);
  }

  @Test
  public void theTitleAndEachEventPlayTheirTrackUnlessTheSoundIsSwitchedOff() throws Exception
  {
    Phone.start();
    assertPlaying(0);
    Phone.play(2, 0);
    Phone.press(Phone.FIVE);
    assertPlaying(6);
    Phone.run(91000);
    Phone.press(Phone.FIVE);
    // The race's end has stopped its track before the scores show.
    assertNull(current());
    assertTrue(Phone.backToMenu());
    assertPlaying(0);

    switchSound();
    assertNull(current());
    assertEquals("Sound: off", ((List) Phone.current()).getString(3));
    Phone.play(1, 0);
    Phone.press(Phone.FIVE);
    assertNull(current());
    Phone.run(61000);
    Phone.press(Phone.FIVE);
    assertTrue(Phone.backToMenu());
    assertNull(current());

    switchSound();
    assertEquals("Sound: on", ((List) Phone.current()).getString(3));
    assertPlaying(0);
    Phone.midlet.pauseApp();
    assertNull(current());
  }
}
