/*
 * Schedules and shows the yearly birthday notification for the member kept in Preferences.
 * startNotifications sets a single one-shot alarm for 10:00 on the next birthday that still needs
 * a notice. When the alarm fires, onReceive posts the notification if today is the birthday and
 * this year's notice is still pending, records the year on the user, then schedules the next
 * alarm. startNotifications and removeNotification build the same PendingIntent, so each new alarm
 * replaces the last and cancel finds it.
 */
package no.jalrobex.gsport.logic;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.domain.User;
import no.jalrobex.gsport.logic.db.Preferences;
import no.jalrobex.gsport.view.screens.BirthdayDealsScreen;

/**
 * The birthday notice: an alarm at the stored member's next birthday shows one notification a
 * year, which opens the birthday deals.
 */
public class NotificationsAlarm extends BroadcastReceiver {

    private static final int NOTIFICATION_BIRTHDAY_ID = 1;
    private static final int NOTIFICATION_HOUR = 10;

    public static void startNotifications(Context context) {
        User user = Preferences.get().getUser();
        Calendar birthday = getBirthday(user);
        if (birthday == null)
            return;

        Calendar now = Calendar.getInstance();
        Calendar next = Calendar.getInstance();
        // Clearing first zeroes the seconds and milliseconds, so the time is exactly 10:00:00.
        next.clear();
        next.set(now.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH), NOTIFICATION_HOUR, 0);
        // This year's notice is due while not shown yet, even later on the birthday itself.
        if (user.getYearLastNotified() >= now.get(Calendar.YEAR) || (next.before(now) && !isToday(birthday))) {
            // Example with a birthday on 5 March: at 14:00 on 5 March with no notice yet this
            // year, next is 10:00 that day, in the past but kept. On 6 March, or once this year is
            // recorded, it moves to next year.
            next.add(Calendar.YEAR, 1);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A time already past is raised to now, so the kept same-day case fires at once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, Math.max(next.getTimeInMillis(), now.getTimeInMillis()), getAlarmIntent(context));
    }

    public static void removeNotification(Context context, User user) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The matching PendingIntent cancels the pending alarm, and the shared id removes a notice
        // already shown.
        alarmManager.cancel(getAlarmIntent(context));
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_BIRTHDAY_ID);
    }

    /**
     * @return the member's birthday, or null when there is no member or no birthday
     */
    private static Calendar getBirthday(User user) {
        if (user == null || user.getBirthday() == null)
            return null;
        Calendar birthday = Calendar.getInstance();
        birthday.setTime(user.getBirthday());
        return birthday;
    }

    private static boolean isToday(Calendar birthday) {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.MONTH) == birthday.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) == birthday.get(Calendar.DAY_OF_MONTH);
    }

    private static PendingIntent getAlarmIntent(Context context) {
        // Request code 0 and the same target component give the same PendingIntent on every call;
        // FLAG_UPDATE_CURRENT reuses it rather than making a second one.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, NotificationsAlarm.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        User user = Preferences.get().getUser();
        Calendar birthday = getBirthday(user);
        if (birthday == null)
            return;

        Calendar now = Calendar.getInstance();
        // The year check allows only one notice per year, even if the alarm fires more than once
        // on the birthday.
        if (isToday(birthday) && user.getYearLastNotified() < now.get(Calendar.YEAR)) {
            Intent dealsIntent = new Intent(context, BirthdayDealsScreen.class);
            dealsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String title = context.getString(R.string.title_notification_birthday);
            Notification notification = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setTicker(title)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, 0, dealsIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_BIRTHDAY_ID, notification);

            // Recording the year before rescheduling makes startNotifications pick next year's
            // birthday.
            user.setYearLastNotified(now.get(Calendar.YEAR));
            Preferences.get().saveUser(user);
        }
        // Reached whether or not a notice was shown, since each alarm fires only once.
        startNotifications(context);
    }
}
