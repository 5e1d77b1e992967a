/*
 * Playback-control contract. Implementers must also provide updateNotification, which is inherited
 * from the extended interface.
 */
package hu.alrovo.interfaces;

public interface AudioPlayerInterface extends NotificationUpdaterInterface {

    void play();

    void stop(boolean shutdown);

    void stopWithVolumeDown();

    void pause();

    void changeVolume(int vol);
}
