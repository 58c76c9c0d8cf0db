/*
 * Binds watchlist entries to rows that show the title, the world and country release dates, and a
 * calendar icon tinted while a reminder is active. Each holder attaches its click listeners once
 * and looks up its entry by getAdapterPosition at click time, so a recycled holder acts on the row
 * it currently shows. Tapping the row centre opens MovieInfoActivity. The bin asks for
 * confirmation, then cancels the reminder, removes the entry and persists. The calendar opens a
 * radio dialog for a world reminder, a country reminder or no reminder. Dialog handlers edit the
 * list this adapter was given and notify through the static WatchlistFragment.watchlistAdapter,
 * followed by SharedPref.updateSharedPref.
 */
package pl.quavelio.moviereleasesreminder;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class WatchlistAdapter extends RecyclerView.Adapter<WatchlistAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied. The remove and set calls below change the caller's list,
     * which WatchlistFragment passes as AppController.watchlistMoviesList.
     */
    private List<WatchlistMovie> watchlistMoviesList;

    /**
     * Notification type of the entry whose calendar dialog was opened last. It is written when the
     * dialog opens and read by that dialog's OK handler. One field serves all rows, so it reflects
     * only the most recently opened dialog.
     */
    private int previousChoice;

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params are resolved against it.
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.watchlist_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull WatchlistAdapter.MyViewHolder holder, int position) {
        WatchlistMovie watchlistMovie = watchlistMoviesList.get(position);
        holder.watchlistTitle.setText(watchlistMovie.getTitle());

        holder.watchlistReleaseWorld.setText(MovieInfoActivity.getFormattedDateForLocale(watchlistMovie.getReleaseDate(), false));
        // A null or empty country date shows the release_date_unknown text instead. The world date
        // above is formatted without such a check.
        if (watchlistMovie.getReleaseDateCountry() != null && !watchlistMovie.getReleaseDateCountry().isEmpty()) {
            holder.watchlistReleaseCountry.setText(MovieInfoActivity.getFormattedDateForLocale(watchlistMovie.getReleaseDateCountry(), false));
        } else {
            holder.watchlistReleaseCountry.setText(AppController.resources.getString(R.string.release_date_unknown));

        }

        // Types 0 and 1 mean a reminder is scheduled, so the icon is tinted mint. Otherwise the
        // filter is cleared, because a recycled holder would keep the tint of the row it showed
        // before.
        if(watchlistMovie.getNotificationType() < 2) {
            holder.watchlistCalendarImage.setColorFilter(AppController.resources.getColor(R.color.mint));
        } else {
            holder.watchlistCalendarImage.clearColorFilter();
        }
    }

    @Override
    public int getItemCount() {
        // Read from the shared list on each call, so entries removed in the bin dialog are counted
        // once notifyItemRemoved has been sent.
        return watchlistMoviesList.size();
    }

    /**
     * Stores the list used by every bind and click handler. It must be non-null, since
     * getItemCount reads its size.
     */
    public WatchlistAdapter(List<WatchlistMovie> watchlistMoviesList) {
        this.watchlistMoviesList = watchlistMoviesList;
    }

    /**
     * Non-static so that its listeners can reach watchlistMoviesList and previousChoice.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView watchlistTitle;
        public TextView watchlistReleaseCountry;
        public TextView watchlistReleaseWorld;
        public ImageView watchlistBinImage;
        public ImageView watchlistCalendarImage;
        public LinearLayout centerOfRowLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            centerOfRowLayout = itemView.findViewById(R.id.center_of_row_layout);
            watchlistBinImage = itemView.findViewById(R.id.watchlist_bin_image);
            watchlistCalendarImage = itemView.findViewById(R.id.watchlist_calendar_image);
            watchlistTitle = itemView.findViewById(R.id.watchlist_title);
            watchlistReleaseCountry = itemView.findViewById(R.id.watchlist_release_country);
            watchlistReleaseWorld = itemView.findViewById(R.id.watchlist_release_world);

            // Each listener reads getAdapterPosition when clicked rather than capturing a position
            // here, so it follows whatever entry the holder is later bound to.
            centerOfRowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goToMovieInfoActivity = new Intent(v.getContext(), MovieInfoActivity.class);
                    // MovieInfoActivity receives the entry's id under the "id" extra.
                    goToMovieInfoActivity.putExtra("id", watchlistMoviesList.get(getAdapterPosition()).getId());
                    v.getContext().startActivity(goToMovieInfoActivity);
                }
            });

            watchlistBinImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Dialog deleteConfirmationDialog = new Dialog(v.getContext());
                    deleteConfirmationDialog.setContentView(R.layout.delete_confirmation_dialog);

                    final Button okButton = deleteConfirmationDialog.findViewById(R.id.button_ok);
                    Button cancelButton = deleteConfirmationDialog.findViewById(R.id.button_cancel);

                    // A transparent window background leaves only what the dialog layout itself
                    // draws visible.
                    deleteConfirmationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View okView) {
                            // The reminder is cancelled first, while the entry can still be read
                            // at this position.
                            ReminderHandler.cancelReminder(watchlistMoviesList.get(getAdapterPosition()));

                            // The list shrinks before notifyItemRemoved, so the adapter's count
                            // already matches when RecyclerView asks for it. The observer in
                            // WatchlistFragment then shows the empty text if this was the last
                            // entry.
                            watchlistMoviesList.remove(getAdapterPosition());
                            WatchlistFragment.watchlistAdapter.notifyItemRemoved(getAdapterPosition());
                            SharedPref.updateSharedPref();
                            deleteConfirmationDialog.dismiss();
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View okView) {
                            deleteConfirmationDialog.dismiss();
                        }
                    });
                    deleteConfirmationDialog.show();
                }
            });

            watchlistCalendarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Final, so the OK handler below works on this same object even if positions
                    // shift while the dialog is open.
                    final WatchlistMovie watchlistMovie = watchlistMoviesList.get(getAdapterPosition());

                    // Only types 0 to 2 are accepted; any other value shows an error toast and
                    // opens no dialog.
                    if(watchlistMovie.getNotificationType() < 0 || watchlistMovie.getNotificationType() > 2) {
                        Toasty.warning(AppController.context, AppController.resources.getString(R.string.unexpected_error), Toast.LENGTH_LONG, true).show();
                    } else {
                        final Dialog watchlistReminderDialog = new Dialog(v.getContext());

                        watchlistReminderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        watchlistReminderDialog.setContentView(R.layout.watchlist_reminder_dialog_layout);
                        final RadioGroup watchlistRadioGroup = watchlistReminderDialog.findViewById(R.id.watchlist_radio_group);

                        // Radio children are used by index: 0 is the world date, 1 the country
                        // date and 2 cancels the reminder. The country option is disabled when its
                        // date is missing or when getCountryReleaseInMillis is not after now.
                        if(watchlistMovie.getReleaseDateCountry() != null && !watchlistMovie.getReleaseDateCountry().isEmpty()) {
                            if(watchlistMovie.getCountryReleaseInMillis() <= System.currentTimeMillis()) {
                                watchlistRadioGroup.getChildAt(1).setEnabled(false);
                            }
                        } else {
                            watchlistRadioGroup.getChildAt(1).setEnabled(false);
                        }

                        // The world option is disabled the same way, but only a null date is
                        // checked here. An empty or short string reaches getWorldReleaseInMillis,
                        // gets 0 back, and is disabled too.
                        if(watchlistMovie.getReleaseDate() == null) {
                            watchlistRadioGroup.getChildAt(0).setEnabled(false);
                        } else if(watchlistMovie.getWorldReleaseInMillis() <= System.currentTimeMillis()) {
                            watchlistRadioGroup.getChildAt(0).setEnabled(false);
                        }

                        // The current type is preselected, even when its option was just disabled
                        // because the date has passed. With type 2 nothing is preselected and the
                        // cancel option is disabled because there is no reminder to cancel.
                        // previousChoice records the starting type for the OK handler.
                        if(watchlistMovie.getNotificationType() < 2) {
                            RadioButton radioButton = (RadioButton) watchlistRadioGroup.getChildAt(watchlistMovie.getNotificationType());
                            radioButton.setChecked(true);
                            previousChoice = watchlistMovie.getNotificationType();
                        } else {
                            RadioButton cancelReminderButton = (RadioButton) watchlistRadioGroup.getChildAt(2);
                            cancelReminderButton.setEnabled(false);
                            previousChoice = 2;
                        }

                        Button okWatchlistButton = watchlistReminderDialog.findViewById(R.id.watchlist_dialog_button_ok);
                        Button cancelWatchlistButton = watchlistReminderDialog.findViewById(R.id.watchlist_dialog_button_cancel);

                        cancelWatchlistButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                watchlistReminderDialog.dismiss();
                            }
                        });

                        okWatchlistButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View okView) {
                                // With nothing checked the id is -1, no child view is found, and
                                // indexOfChild returns -1. The checkedIndex >= 0 check then leaves
                                // the dialog open and does nothing.
                                int checkedId = watchlistRadioGroup.getCheckedRadioButtonId();
                                View radioButton = watchlistRadioGroup.findViewById(checkedId);
                                int checkedIndex = watchlistRadioGroup.indexOfChild(radioButton);

                                if(checkedIndex >= 0) {
                                    // Switching between world and country cancels the old reminder
                                    // and schedules a new one for the chosen date.
                                    if(previousChoice < 2 && checkedIndex < 2 && checkedIndex != previousChoice) {
                                        // setNotificationType changes the list entry itself, so
                                        // cancelReminder below receives it with the new type.
                                        watchlistMovie.setNotificationType(checkedIndex);
                                        ReminderHandler.cancelReminder(watchlistMovie);
                                        ReminderHandler.setReminderForMovie(watchlistMovie);
                                        // The entry was already changed through watchlistMovie;
                                        // set writes that same object back at the holder's current
                                        // position.
                                        watchlistMoviesList.set(getAdapterPosition(), watchlistMovie);

                                        SharedPref.updateSharedPref();

                                        // notifyItemChanged rebinds the row, which updates the
                                        // icon tint from the new type.
                                        WatchlistFragment.watchlistAdapter.notifyItemChanged(getAdapterPosition());
                                    } else if(previousChoice < 2 && checkedIndex == 2) {
                                        watchlistMovie.setNotificationType(checkedIndex);
                                        ReminderHandler.cancelReminder(watchlistMovie);
                                        watchlistMoviesList.set(getAdapterPosition(), watchlistMovie);

                                        SharedPref.updateSharedPref();

                                        WatchlistFragment.watchlistAdapter.notifyItemChanged(getAdapterPosition());
                                    } else if((previousChoice == 2) && checkedIndex<2) {
                                        watchlistMovie.setNotificationType(checkedIndex);
                                        ReminderHandler.setReminderForMovie(watchlistMovie);
                                        watchlistMoviesList.set(getAdapterPosition(), watchlistMovie);

                                        SharedPref.updateSharedPref();

                                        WatchlistFragment.watchlistAdapter.notifyItemChanged(getAdapterPosition());
                                    }
                                    // Any checked option gets here. Re-picking the current one,
                                    // for example previousChoice 1 and checkedIndex 1, matches no
                                    // branch above and changes nothing, but it still closes the
                                    // dialog and shows the success toast.
                                    watchlistReminderDialog.dismiss();
                                    if(checkedIndex < 2) {
                                        Toasty.success(okView.getContext(), AppController.resources.getString(R.string.reminder_set), Toast.LENGTH_SHORT, true).show();
                                    } else {
                                        Toasty.warning(okView.getContext(), AppController.resources.getString(R.string.reminder_cancelled), Toast.LENGTH_SHORT, true).show();
                                    }
                                }

                            }
                        });

                    watchlistReminderDialog.show();
                    }
                }
                });
        }
    }
}
