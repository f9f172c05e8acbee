/*
 * Groups the app's fixed values: activity request codes, the photo directory name and notification
 * ids. OFFLINE_MODE is the id used both to show and to cancel the offline notice.
 */
package builders.are.we.keyplanbase;

public class ConstantsBase {
    public interface REQUEST_CODES {
        int AUTHENTICATION = 6;
        int SELECT_LOCATIONS = 7;

        int PICK_IMAGE = 234;
    }

    public interface DIRECTORY {
        String PHOTOS = "photos";
    }

    public interface NOTIFICATIONS {
        int NEW_MESSAGE = 0;
        int SYNCHRONIZATION_IN_PROGRESS = 1;
        int OFFLINE_MODE = 2;
    }
}
