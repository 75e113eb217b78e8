/*
 * Shows notification lists in one RecyclerView, with tab buttons for all, approval, half-day, sent
 * and GPS-status views. Each tab handler recolours the buttons, starts an AttendanceApiTask with
 * its own request code and, in the task's completion callback, wraps the returned list in one of
 * three inner adapters and attaches it. filterType records the active tab and is read by the swipe
 * callback, which lets rows be swiped away only while it is 1. The notifications field and the
 * adapters are shared between handlers and are replaced, not merged, each time a reply with rows
 * arrives. Delete-all asks for confirmation, sends a request and reloads the all tab, and the sent
 * button is shown or hidden from a value in the local user_detail table.
 */
package com.peltabex.office_attendance.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.MyApplication;
import com.peltabex.office_attendance.model_classes.Attendance;
import com.peltabex.office_attendance.model_classes.Branch;
import com.peltabex.office_attendance.model_classes.SentNotification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyNotifications extends AppCompatActivity {
	Toolbar toolbar;
	ProgressBar progressBar;
	AttendanceDbHelper dbHelper;
	/**
	 * Rows behind NotificationAdapter for the all, approval and GPS tabs; handlers repoint this
	 * field at the task's branchList, so the field, the adapter and that list are then one object.
	 */
	List<Branch> notifications = new ArrayList<>();
	List<SentNotification> sentNotifications = new ArrayList<>();
	List<Attendance> halfDayNotifications = new ArrayList<>();
	RecyclerView recyclerView;
	NotificationAdapter notificationAdapter;
	SentNotificationAdapter sentAdapter;
	HalfDayNotificationAdapter halfDayAdapter;
	Button allButton;
	Button halfDayButton;
	Button approveButton;
	Button sentButton;
	Button gpsButton;
	// 1 = all, 2 = half day, 3 = sent, 4 = GPS status
	int filterType = 1;
	/**
	 * Lives inside the toolbar and is shown only while the all tab is selected, through
	 * setDifferrentColorOfButtons.
	 */
	Button deleteAllButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_my_notifications);
		recyclerView = findViewById(R.id.recyclerViewForNotificationList);
		dbHelper = new AttendanceDbHelper(this);
		toolbar = findViewById(R.id.toolbar);
		progressBar = toolbar.findViewById(R.id.toolbar_progress_bar);
		deleteAllButton = toolbar.findViewById(R.id.btnDeleteAllNotification);
		deleteAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check reads the shared list, which loadAllNotifications empties on a reply
				// with no rows, so an empty all tab shows the toast instead of the dialog.
				if (notifications.size() > 0) {
					AlertDialog dialog = new AlertDialog.Builder(MyNotifications.this)
							.setTitle("Confirmation")
							.setMessage("Are you sure ?")
							.setPositiveButton(android.R.string.yes,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Request 62 is sent with no arguments; when the
											// reply's status is the string true the all tab is
											// reloaded, and the server's message is toasted
											// whenever the reply parses, whatever its status.
											new AttendanceApiTask(MyNotifications.this, 62) {
												@Override
												protected void onPostExecute(Object result) {
													// Routes the untyped callback to the String overload
													// below, so result must be a String or null here.
													onPostExecute((String) result);
												}

												@Override
												protected void onPostExecute(String result) {
													super.onPostExecute(result);
													if (progressDialog.isShowing())
														progressDialog.dismiss();
													// A null response, or one JSONObject cannot parse or
													// that lacks status or message, ends in the empty
													// catch with no toast.
													if (response != null) {
														try {
															JSONObject object = new JSONObject(response);
															if (object.getString("status").equals("true")) {
																loadAllNotifications();
															}
															Toast.makeText(MyNotifications.this, object.getString("message"), Toast.LENGTH_SHORT).show();
														} catch (Exception e) {

														}
													}
												}
											}.execute();
											// The dialog closes as soon as the task is started,
											// not when its reply arrives.
											dialog.dismiss();
										}
									})
							.setNegativeButton(android.R.string.no,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int id) {
											dialog.dismiss();
										}
									}).create();
					dialog.show();
					// getButton is called after show() so the dialog's buttons exist when they are
					// recoloured.
					Button pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
					pbutton.setTextColor(Color.parseColor("#109c8f"));
					Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
					nbutton.setTextColor(Color.parseColor("#109c8f"));
				} else
					Toast.makeText(MyNotifications.this, "No one notification found !", Toast.LENGTH_SHORT).show();
			}
		});
		allButton = findViewById(R.id.btnAllNotification);
		halfDayButton = findViewById(R.id.btnHalfDayNotification);
		approveButton = findViewById(R.id.btnApproveRegularizationNotification);
		sentButton = findViewById(R.id.btnSendedNotifications);
		gpsButton = findViewById(R.id.btnGPSStatus);
		// Runs after the tab buttons are looked up just above, since it recolours them
		// immediately.
		loadAllNotifications();
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("My Notifications");
		overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_left);
		recyclerView = findViewById(R.id.recyclerViewForNotificationList);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(mLayoutManager);
		// The first adapter wraps the still-empty notifications list; the request started above
		// swaps in a new adapter when its reply has rows.
		notificationAdapter = new NotificationAdapter(this, notifications);
		recyclerView.setAdapter(notificationAdapter);
		setupSwipeToDelete();
		// Only the first user_detail row is read. The sent button is visible when designation_id
		// contains the character 1 anywhere, so 1, 10 and 21 all match, while 2 does not; with no
		// row, the layout's own visibility stays.
		Cursor c = dbHelper.runQuery("select designation_id from user_detail");
		if (c.moveToFirst()) {
			String deginationId = c.getString(c.getColumnIndex("designation_id"));
			if (deginationId.contains("1")) {
				sentButton.setVisibility(View.VISIBLE);
			} else {
				sentButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Attaches an ItemTouchHelper that paints a red strip and a delete icon behind a row as it is
	 * swiped, and sends a delete request once the swipe completes.
	 */
	private void setupSwipeToDelete() {
		ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
			Drawable deleteIcon;
			int iconMargin;
			Drawable background;
			// Set by initialize on the first draw, so the drawables and margin are built only once
			// a swipe is actually drawn.
			boolean initialized;

			private void initialize() {
				background = new ColorDrawable(Color.RED);
				deleteIcon = androidx.core.content.ContextCompat.getDrawable(MyNotifications.this,
						R.mipmap.delete_text);
				deleteIcon.setColorFilter(Color.WHITE,
						PorterDuff.Mode.SRC_ATOP);
				// The _15sdp dimension in pixels, used as the gap between the row's right edge and
				// the icon.
				iconMargin = (int) getResources().getDimension(R.dimen._15sdp);
				initialized = true;
			}

			@Override
			public boolean onMove(RecyclerView recyclerView,
							 RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
				return false;
			}

			@Override
			public boolean isLongPressDragEnabled() {
				return false;
			}

			@Override
			public boolean isItemViewSwipeEnabled() {
				return true;
			}

			@Override
			public int getMovementFlags(RecyclerView recyclerView,
						 RecyclerView.ViewHolder viewHolder) {
				// Swiping is offered only on the all tab; elsewhere swipeFlags stays 0 and rows
				// cannot be swiped. The drag flags passed as 3 cannot reorder rows, because onMove
				// always returns false and long-press drag is off.
				int swipeFlags = 0;
				if (filterType == 1)
					swipeFlags = ItemTouchHelper.START;
				return makeMovementFlags(3,
						swipeFlags);
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder,
								  int swipeDir) {
				// The row is taken out of the list only when deleteNotification's reply reports
				// status true.
				if (filterType == 1)
					notificationAdapter.deleteNotification(viewHolder.getAdapterPosition());
			}

			@Override
			public void onChildDraw(Canvas canvas, RecyclerView recyclerView,
									RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
									boolean isCurrentlyActive) {
				View itemView = viewHolder.itemView;
				// skip holders that no longer have an adapter position
				if (viewHolder.getAdapterPosition() == -1) {
					return;
				}

				// First draw builds the background, icon and margin used below.
				if (!initialized) {
					initialize();
				}
				// dX is negative while swiping toward the left, so right plus dX lies left of the
				// right edge. For a row ending at x 1080 swiped 300 pixels, dX is -300 and the red
				// strip covers x 780 to 1080.
				background.setBounds(itemView.getRight() + (int) dX,
						itemView.getTop(), itemView.getRight(),
						itemView.getBottom());
				background.draw(canvas);
				// The icon sits iconMargin in from the right edge and is centred vertically, with
				// its intrinsic width used for both sides. For a row 200 pixels tall and a
				// 48-pixel icon, its top is the row's top plus 76.
				int itemHeight = itemView.getBottom() - itemView.getTop();
				int intrinsicWidth = deleteIcon.getIntrinsicWidth();
				int intrinsicHeight = deleteIcon.getIntrinsicWidth();
				int deleteIconLeft = itemView.getRight() - iconMargin
						- intrinsicWidth;
				int deleteIconRight = itemView.getRight() - iconMargin;
				int deleteIconTop = itemView.getTop()
						+ (itemHeight - intrinsicHeight) / 2;
				int deleteIconBottom = deleteIconTop + intrinsicHeight;
				deleteIcon.setBounds(deleteIconLeft, deleteIconTop,
						deleteIconRight, deleteIconBottom);

				deleteIcon.draw(canvas);
				// super slides the row by dX; the strip and icon painted above stay in place
				// beneath it and are uncovered as the row moves.
				super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState,
						isCurrentlyActive);
			}
		};
		ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(recyclerView);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow enabled in onCreate is handled as a back press; super still runs for
		// every item.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The adapter is replaced only when the reply has rows. An empty reply leaves whatever adapter
	 * is current, which is null when this is reached from the half-day tab, and empty after a
	 * cancel.
	 */
	private void loadHalfDayNotifications() {
		// Clearing first, and notifying any existing adapter, removes the old rows while the
		// request is pending.
		halfDayNotifications.clear();
		if (halfDayAdapter != null) halfDayAdapter.notifyDataSetChanged();
		progressBar.setVisibility(View.VISIBLE);
		// Request 65 takes no arguments and its reply rows are read from employeeList2 as
		// Attendance items.
		new AttendanceApiTask(MyNotifications.this, 65) {
			@Override
			protected void onPostExecute(Object result) {
				onPostExecute((String) result);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				progressBar.setVisibility(View.GONE);
				if (!employeeList2.isEmpty()) {
					// The field now points at the task's own list, so a later clear() in this
					// method empties that list too.
					halfDayNotifications = employeeList2;
					halfDayAdapter = new HalfDayNotificationAdapter(MyNotifications.this, halfDayNotifications);
					recyclerView.setAdapter(halfDayAdapter);
				}
			}
		}.execute();
	}

	/**
	 * Click handler for the all tab. Unlike loadAllNotifications, an empty reply leaves the
	 * RecyclerView with no adapter and the notifications field unchanged.
	 */
	public void allNotification(View v) {
		filterType = 1;
		// Removing the adapter blanks the list while request 33 is pending, so rows from the
		// previous tab never show under this tab.
		recyclerView.setAdapter(null);
		setDifferrentColorOfButtons(v);
		progressBar.setVisibility(View.VISIBLE);
		new AttendanceApiTask(MyNotifications.this, 33) {
			@Override
			protected void onPostExecute(Object result) {
				onPostExecute((String) result);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				progressBar.setVisibility(View.GONE);
				if (!branchList.isEmpty()) {
					notifications = branchList;
					notificationAdapter = new NotificationAdapter(MyNotifications.this, notifications);
					recyclerView.setAdapter(notificationAdapter);
				}
			}
		}.execute();
	}

	/**
	 * Fetches the all tab with request 33, at start and after delete-all succeeds. It recolours
	 * only the tab buttons' text, approveButton's background and allButton's background, and
	 * leaves filterType as it is.
	 */
	public void loadAllNotifications() {
		progressBar.setVisibility(View.VISIBLE);
		allButton.setBackgroundColor(Color.WHITE);
		allButton.setTextColor(getResources().getColor(R.color.colorPrimaryTransNew));
		halfDayButton.setTextColor(Color.WHITE);
		sentButton.setTextColor(Color.WHITE);
		gpsButton.setTextColor(Color.WHITE);
		approveButton.setBackground(getResources().getDrawable(R.drawable.btn_normal));
		approveButton.setTextColor(Color.WHITE);
		new AttendanceApiTask(MyNotifications.this, 33) {
			@Override
			protected void onPostExecute(Object result) {
				onPostExecute((String) result);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				progressBar.setVisibility(View.GONE);
				if (!branchList.isEmpty()) {
					notifications = branchList;
					notificationAdapter = new NotificationAdapter(MyNotifications.this, notifications);
					recyclerView.setAdapter(notificationAdapter);
				} else {
					// An empty reply empties whatever list notifications currently points at and
					// removes the adapter, so a delete-all that leaves no rows shows an empty
					// screen.
					notifications.clear();
					recyclerView.setAdapter(null);
				}
			}
		}.execute();
	}

	/**
	 * Requests 32 and shows its branchList with a NotificationAdapter. setDifferrentColorOfButtons
	 * has no branch for btnApproveRegularizationNotification, and neither filterType nor the
	 * toolbar progress bar is changed here; an empty reply keeps the current adapter.
	 */
	public void approveRegularizationNotification(View v) {
		setDifferrentColorOfButtons(v);
		new AttendanceApiTask(MyNotifications.this, 32) {
			@Override
			protected void onPostExecute(Object result) {
				onPostExecute((String) result);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				if (!branchList.isEmpty()) {
					notifications = branchList;
					notificationAdapter = new NotificationAdapter(MyNotifications.this, notifications);
					recyclerView.setAdapter(notificationAdapter);
				}
			}
		}.execute();
	}

	/**
	 * GPS tab with request 99; filterType 4 turns swiping off for its rows.
	 */
	public void gpsStatusNotifications(View v) {
		filterType = 4;
		recyclerView.setAdapter(null);
		setDifferrentColorOfButtons(v);
		progressBar.setVisibility(View.VISIBLE);
		new AttendanceApiTask(MyNotifications.this, 99) {
			@Override
			protected void onPostExecute(Object result) {
				onPostExecute((String) result);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				progressBar.setVisibility(View.GONE);
				// clear() runs before the empty check, so an empty reply still empties the
				// previous list, and the RecyclerView keeps the null adapter set above.
				notifications.clear();
				if (!branchList.isEmpty()) {
					notifications = branchList;
					notificationAdapter = new NotificationAdapter(MyNotifications.this, notifications);
					recyclerView.setAdapter(notificationAdapter);
				}
			}
		}.execute();
	}

	public void half_day_notitification(View v) {
		// filterType 2 turns swiping off; the fetch itself happens in loadHalfDayNotifications.
		filterType = 2;
		recyclerView.setAdapter(null);
		setDifferrentColorOfButtons(v);
		loadHalfDayNotifications();
	}

	public void sended_notifications(View v) {
		// Sent tab with request 64; its rows come from complainList and are shown with
		// SentNotificationAdapter, and an empty reply leaves no adapter attached.
		filterType = 3;
		recyclerView.setAdapter(null);
		setDifferrentColorOfButtons(v);
		progressBar.setVisibility(View.VISIBLE);
		new AttendanceApiTask(MyNotifications.this, 64) {
			@Override
			protected void onPostExecute(Object result) {
				onPostExecute((String) result);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				progressBar.setVisibility(View.GONE);
				if (!complainList.isEmpty()) {
					sentNotifications = complainList;
					sentAdapter = new SentNotificationAdapter(MyNotifications.this, sentNotifications);
					recyclerView.setAdapter(sentAdapter);
				}
			}
		}.execute();
	}

	/**
	 * Styles the tabs from the clicked view's id: the chosen tab gets a white background and dark
	 * text, the others the btn_normal drawable and white text, and delete-all is shown only for
	 * the all tab. An id matching no branch changes nothing.
	 */
	public void setDifferrentColorOfButtons(View v) {
		if (v.getId() == R.id.btnAllNotification) {
			deleteAllButton.setVisibility(View.VISIBLE);
			allButton.setBackgroundColor(Color.WHITE);
			allButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
			halfDayButton.setBackground(getResources().getDrawable(R.drawable.btn_normal));
			halfDayButton.setTextColor(Color.WHITE);
			approveButton.setBackground(getResources().getDrawable(R.drawable.btn_normal));
			approveButton.setTextColor(Color.WHITE);
			sentButton.setBackground(getResources().getDrawable(R.drawable.btn_normal));
			sentButton.setTextColor(Color.WHITE);
			gpsButton.setBackground(getResources().getDrawable(R.drawable.btn_normal));
			gpsButton.setTextColor(Color.WHITE);
		} else if (v.getId() == R.id.btnHalfDayNotification) {
			deleteAllButton.setVisibility(View.GONE);
			halfDayButton.setBackgroundColor(Color.WHITE);
			halfDayButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
			allButton.setBackground(getResources().getDrawable(R.drawable.btn_normal));
			allButton.setTextColor(Color.WHITE);
			approveButton.setBackground(getResources().getDrawable(R.drawable.btn_normal));
			approveButton.setTextColor(Color.WHITE);
			sentButton.setBackground(getResources().getDrawable(R.drawable.btn_normal));
			sentButton.setTextColor(Color.WHITE);
			gpsButton.setBackground(getResources().getDrawable(R.drawable.btn_normal));
			gpsButton.setTextColor(Color.WHITE);
		} else if (v.getId() == R.id.btnSendedNotifications) {
			deleteAllButton.setVisibility(View.GONE);
			// The sent and GPS branches also give approveButton the selected style alongside the
			// clicked tab.
			approveButton.setBackgroundColor(Color.WHITE);
			approveButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
			halfDayButton.setBackground(getResources().getDrawable(R.drawable.btn_normal));
			halfDayButton.setTextColor(Color.WHITE);
			sentButton.setBackgroundColor(Color.WHITE);
			sentButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
			gpsButton.setBackground(getResources().getDrawable(R.drawable.btn_normal));
			gpsButton.setTextColor(Color.WHITE);
			allButton.setBackground(getResources().getDrawable(R.drawable.btn_normal));
			allButton.setTextColor(Color.WHITE);
		} else if (v.getId() == R.id.btnGPSStatus) {
			deleteAllButton.setVisibility(View.GONE);
			approveButton.setBackgroundColor(Color.WHITE);
			approveButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
			halfDayButton.setBackground(getResources().getDrawable(R.drawable.btn_normal));
			halfDayButton.setTextColor(Color.WHITE);
			gpsButton.setBackgroundColor(Color.WHITE);
			gpsButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
			sentButton.setBackground(getResources().getDrawable(R.drawable.btn_normal));
			sentButton.setTextColor(Color.WHITE);
			allButton.setBackground(getResources().getDrawable(R.drawable.btn_normal));
			allButton.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Binds Branch rows for the all, approval and GPS tabs. It keeps the list it is given, so
	 * removals here change the activity's notifications field whenever both refer to the same
	 * list.
	 */
	public class NotificationAdapter extends RecyclerView.Adapter {

		private List<Branch> notifications;
		private Context context;

		public NotificationAdapter(Context context, List<Branch> notifications) {
			this.context = context;
			this.notifications = notifications;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
												 int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_for_notification_list, parent, false);
			return new NotificationHolder(v);
		}

		/**
		 * Sends request 41 with the notification id read at pos when the call starts; on status
		 * true it removes the row at that same index and animates its removal. Any other reply, or
		 * one that fails to parse, leaves the list unchanged.
		 */
		public void deleteNotification(final int pos) {
			new AttendanceApiTask(MyApplication.getInstance(),
					41) {
				@Override
				protected void onPostExecute(Object result) {
					onPostExecute((String) result);
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (response != null) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getString("status").equals("true")) {
								notifications.remove(pos);
								notifyItemRemoved(pos);
							}
						} catch (Exception e) {

						}
					}
				}
			}.execute(notifications.get(pos).getNotificationId());
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder hld,
									 int pos) {
			NotificationHolder holder = (NotificationHolder) hld;
			bindHolder(holder, pos);
		}

		/**
		 * Both date views get the same getDate value, also kept as a tag; the delete icon's
		 * visibility follows isDeleteHidden. An exception while binding is only printed, leaving
		 * that row partly filled.
		 */
		public void bindHolder(NotificationHolder holder, final int pos) {
			try {
				holder.progressBar.setVisibility(View.GONE);
				holder.notificationDate.setText(notifications.get(pos).getDate());
				holder.date.setText(notifications.get(pos).getDate());
				holder.date.setTag(notifications.get(pos).getDate());
				holder.srNo.setText(notifications.get(pos).getSrNo());
				holder.message.setText(notifications.get(pos).getMessage());
				holder.deleteImage.setTag(notifications.get(pos).getNotificationId());
				if (notifications.get(pos).isDeleteHidden())
					holder.deleteImage.setVisibility(View.GONE);
				else
					holder.deleteImage.setVisibility(View.VISIBLE);
				// Tapping delete hides the icon and shows the row's spinner, then sends request 41
				// with the id at the holder's current adapter position, so a row that moved since
				// binding uses its new index.
				holder.deleteImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.progressBar.setVisibility(View.VISIBLE);
						holder.deleteImage.setVisibility(View.GONE);
						new AttendanceApiTask(MyApplication.getInstance(),
								41) {
							@Override
							protected void onPostExecute(Object result) {
								onPostExecute((String) result);
							}

							@Override
							protected void onPostExecute(String result) {
								super.onPostExecute(result);
								// Only a true status removes the row; otherwise the spinner stays
								// and the icon stays hidden until the row is bound again, since
								// bindHolder resets both.
								if (response != null) {
									try {
										JSONObject jsonObject = new JSONObject(response);
										if (jsonObject.getString("status").equals("true")) {
											notifications.remove(holder.getAdapterPosition());
											notifyItemRemoved(holder.getAdapterPosition());
										}
									} catch (Exception e) {

									}
								}
							}
						}.execute(notifications.get(holder.getAdapterPosition()).getNotificationId());
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getItemCount() {
			return notifications.size();
		}

		public class NotificationHolder extends RecyclerView.ViewHolder {
			TextView srNo;
			TextView message;
			TextView date;
			TextView notificationDate;
			ImageView deleteImage;
			ProgressBar progressBar;

			public NotificationHolder(View v) {
				super(v);
				srNo = v.findViewById(R.id.txtSrno);
				message = v.findViewById(R.id.txtMessage);
				date = v.findViewById(R.id.txtEdate);
				notificationDate = v.findViewById(R.id.txtNotificationDate);
				deleteImage = v.findViewById(R.id.imgViewForDelete);
				progressBar = v.findViewById(R.id.progress_bar_for_delete);
			}

		}
	}

	/**
	 * Read-only adapter for the sent tab, showing serial, message and receiver name for each
	 * SentNotification.
	 */
	public class SentNotificationAdapter extends
			RecyclerView.Adapter {
		private List<SentNotification> sentNotifications;
		private Context context;

		public SentNotificationAdapter(Context context,
									   List<SentNotification> sentNotifications) {
			this.context = context;
			this.sentNotifications = sentNotifications;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
												 int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_for_my_sended_notification_list, parent, false);
			return new SentNotificationHolder(v);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder hld,
									 int pos) {
			SentNotificationHolder holder = (SentNotificationHolder) hld;
			bindHolder(holder, pos);
		}

		public void bindHolder(SentNotificationHolder holder, int pos) {
			try {
				// isShowDate decides whether the date header and divider appear; the date text is
				// still set when hidden, so a recycled holder never keeps an earlier row's date.
				if (sentNotifications.get(pos).isShowDate()) {
					holder.date.setVisibility(View.VISIBLE);
					holder.divider.setVisibility(View.VISIBLE);
				} else {
					holder.date.setVisibility(View.GONE);
					holder.divider.setVisibility(View.GONE);
				}
				holder.date.setText(sentNotifications.get(pos).getDate());
				holder.date.setTag(sentNotifications.get(pos).getDate());
				holder.srNo.setText(sentNotifications.get(pos).getSrNo());
				holder.message.setText(sentNotifications.get(pos).getMessage());
				holder.receiverName.setText(sentNotifications.get(pos).getReceiverName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getItemCount() {
			return sentNotifications.size();
		}

		public class SentNotificationHolder extends RecyclerView.ViewHolder {
			TextView srNo, message, date, receiverName;
			View divider;

			public SentNotificationHolder(View v) {
				super(v);
				srNo = v.findViewById(R.id.txtSrno);
				message = v.findViewById(R.id.txtMessage);
				date = v.findViewById(R.id.txtEdate);
				receiverName = v.findViewById(R.id.txtReceiverName);
				divider = v.findViewById(R.id.lastView);
			}

		}
	}

	/**
	 * Binds Attendance rows for the half-day tab; its cancel action reloads the whole tab rather
	 * than removing a single row.
	 */
	public class HalfDayNotificationAdapter extends RecyclerView.Adapter {

		private List<Attendance> notifications;
		private Context context;

		HalfDayNotificationAdapter(Context context, List<Attendance> notifications) {
			this.context = context;
			this.notifications = notifications;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
												 int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.half_day_notificaiton_list_row, parent, false);
			return new HalfDayNotificationHolder(v);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder hld,
									 int pos) {
			HalfDayNotificationHolder holder = (HalfDayNotificationHolder) hld;
			bindHolder(holder, pos);
		}

		public void bindHolder(HalfDayNotificationHolder holder, final int pos) {
			try {
				// isShowDate also controls the cancel icon, so only rows that show a date can be
				// cancelled from the list.
				if (notifications.get(pos).isShowDate()) {
					holder.date.setVisibility(View.VISIBLE);
					holder.lastView.setVisibility(View.VISIBLE);
					holder.cancelImage.setVisibility(View.VISIBLE);
				} else {
					holder.date.setVisibility(View.GONE);
					holder.lastView.setVisibility(View.GONE);
					holder.cancelImage.setVisibility(View.GONE);
				}
				if (notifications.get(pos).isShowTimeAndDuration())
					holder.timeAndDuration.setVisibility(View.VISIBLE);
				else
					holder.timeAndDuration.setVisibility(View.GONE);
				holder.date.setText(notifications.get(pos).getDate());
				holder.date.setTag(notifications.get(pos).getDate());
				holder.employeeName.setText(notifications.get(pos).getEmployeeName());
				// Both branches set a size, so a recycled holder does not keep the size from its
				// previous row: 15 when the name contains a brace, otherwise 12.
				if (notifications.get(pos).getEmployeeName().contains("{")) {
					holder.employeeName.setTextSize(15);
				} else {
					holder.employeeName.setTextSize(12);
				}
				holder.timeAndDuration.setText(notifications.get(pos).getTimeAndDuration());
				// Cancel sends request 41 with the Attendance id at pos as bound; on status true
				// loadHalfDayNotifications clears the rows and fetches them again, while failures
				// are only printed.
				holder.cancelImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AttendanceApiTask(MyApplication.getInstance(),
								41) {
							@Override
							protected void onPostExecute(Object result) {
								onPostExecute((String) result);
							}

							@Override
							protected void onPostExecute(String result) {
								super.onPostExecute(result);
								if (response != null) {
									try {
										JSONObject jsonObject = new JSONObject(response);
										if (jsonObject.getString("status").equals("true")) {
											loadHalfDayNotifications();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}.execute(notifications.get(pos).getId());
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getItemCount() {
			return notifications.size();
		}

		/**
		 * Holds the views of one half-day row, looked up once when the holder is created.
		 */
		class HalfDayNotificationHolder extends RecyclerView.ViewHolder {
			TextView srNo;
			TextView timeAndDuration;
			TextView date;
			TextView employeeName;
			CardView card;
			View lastView;
			ImageView cancelImage;

			HalfDayNotificationHolder(View v) {
				super(v);
				srNo = v.findViewById(R.id.txtSrno);
				timeAndDuration = v.findViewById(R.id.txtTimeAndDuration);
				date = v.findViewById(R.id.txtEdate);
				employeeName = v.findViewById(R.id.txtEmployeeName);
				card = v.findViewById(R.id.cardViewForItem);
				lastView = v.findViewById(R.id.lastView);
				cancelImage = v.findViewById(R.id.imgViewCancel);
			}

		}
	}
}
