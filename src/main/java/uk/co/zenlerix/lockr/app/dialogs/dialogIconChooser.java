package uk.co.zenlerix.lockr.app.dialogs;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.Keep;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.ViewUtils;
import uk.co.zenlerix.lockr.common.data.SafeItem;
import uk.co.zenlerix.lockr.common.enums.eIcon;
import uk.co.zenlerix.lockr.common.imaging.CropActivity;
import uk.co.zenlerix.lockr.common.imaging.CustomIcon;

@EFragment
public class dialogIconChooser extends AppCompatDialogFragment implements Toolbar.OnMenuItemClickListener {

	@FragmentArg
	UUID safeItem;
	@FragmentArg
	UUID selectedIcon;
	@Bean
	Keep keep;
	boolean created = false;
	private Callbacks callBacks;
	private IconAdapter adp ;
	private RecyclerView list;
	int spancount = 1;
	private View v;
	private static final String TAG = "dialogIconChooser";
	private List<UUID> deletedIcons = new ArrayList<>();
	static float largeIcon = 1.7f;
	static float smallIcon = 1;

	@Override
	public void onAttach(Context context) {
		// The host activity must implement Callbacks; anything else fails at attach.
		super.onAttach(context);
		if (context instanceof Callbacks)
			callBacks = (Callbacks) context;
		 else
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
	}

	@Override
	public void onCreate(Bundle inState) {
		super.onCreate(inState);
	}

	@Override
	public void onActivityCreated(Bundle saveInstanceState) {
		super.onActivityCreated(saveInstanceState);
		Window window = getDialog().getWindow();
		window.getAttributes().windowAnimations = R.style.DialogAnimation;
	}

	@SuppressLint("InflateParams")
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle inState) {
		v = getActivity().getLayoutInflater().inflate(R.layout.dialogiconchooser, null);
		SetupDialog(v);

		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
		builder.setView(v);

		final Dialog d = builder.create();
		d.setCancelable(true);
		// Cancel is allowed by back press only, so a stray touch outside does not close the
		// chooser.
		d.setCanceledOnTouchOutside(false);

		setCancelable(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On Lollipop and later the view starts hidden until the circular reveal runs on the
			// first show.
			v.setVisibility(created?View.VISIBLE:View.INVISIBLE);
			d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			d.setOnShowListener(
					new DialogInterface.OnShowListener() {
						@Override
						public void onShow(DialogInterface dialogInterface) {
							try {
								adjustDialog(d);

								int listWidth = list.getMeasuredWidth();
								float iconWidth = getResources().getDimension(R.dimen.iconSize);

								 // The span count is the number of whole icons that fit across the
								 // measured list, e.g. 600 px / 96 px gives 6.
								 spancount = (int) Math.floor(listWidth / iconWidth);
								GridLayoutManager mGLM =  ((GridLayoutManager)list.getLayoutManager());
								mGLM.setSpanCount(spancount) ;

								list.getLayoutManager().requestLayout();
								// The scroll and reveal wait 200 ms so the new span count has been
								// laid out first; the reveal runs only on the first show, and
								// created keeps the view visible when the dialog is rebuilt.
								list.postDelayed(new Runnable() {
									@Override
									public void run() {
										scrollToSelected();
										if(!created)
											Utils.CircularReveal(v, 300, null);
										created = true;
									}
								}, 200);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}   ///end onshow
					}
			);
		}   ///21+
		else {
			//pre-lollipop
			list.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							try {
								adjustDialog(d);

								// The listener removes itself so the span count and scroll are
								// applied only on the first layout pass.
								list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								int listWidth = list.getMeasuredWidth();
								float iconWidth = getResources().getDimension(R.dimen.iconSize);

								spancount = (int) Math.floor(listWidth / iconWidth);
								GridLayoutManager mGLM =  ((GridLayoutManager)list.getLayoutManager());
								mGLM.setSpanCount(spancount) ;

								list.getLayoutManager().requestLayout();
								scrollToSelected();
								created = true;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
			);
		}
		return d;
	}

	private void adjustDialog(Dialog d) {
		if (getHost() == null)
			return;

		Window window = d.getWindow();
		window.setGravity( Gravity.CENTER);
		int newWidth = window.getDecorView().getWidth();
		int newHeight = window.getDecorView().getHeight();

		WindowManager.LayoutParams params = window.getAttributes();

		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		// The dialog is limited to 80% of the screen in each direction; smaller sizes are left as
		// they are.
		int imageW = (int) (displaymetrics.widthPixels * 0.80);
		int imageH = (int) (displaymetrics.heightPixels * 0.80);

		if (newWidth > imageW) {
			newWidth = imageW;
			params.width = newWidth;
		}

		if (newHeight > imageH) {
			newHeight = imageH;
			params.height = newHeight;
		}

		window.setAttributes(params);
	}

	@Override
	public void onResume() {
		super.onResume();
		int width = (int) getResources().getDimension(R.dimen.dialog_width);
		int height = WindowManager.LayoutParams.WRAP_CONTENT;
		getDialog().getWindow().setLayout(width, height);
	}

	@Override
	public void onPause() {
		super.onPause();
	}



	public static void show(FragmentActivity act, SafeItem si, ImageView backView)
	{
		FragmentManager fm = act.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// The backdrop is shared only when headers are not auto-collapsed and a view was passed.
		if (!ZenlerixApp.prefs.AutoCollapseHeaders().get() && backView != null)
			ft.addSharedElement(backView, "backdrop");

		// Any dialog already showing under this tag is removed in the same transaction so only one
		// chooser exists.
		Fragment prev = fm.findFragmentByTag(TAG);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		dialogIconChooser icon = dialogIconChooser_.builder().safeItem(si.getId()).selectedIcon(si.getImageId()).build();
		icon.show(ft, TAG);
	}

	private void scrollToSelected()
	{
		eIcon icon = eIcon.getFromUid(selectedIcon.toString());
		iconWrapper i = new iconWrapper(icon.getUid(),icon);
		int index = adp.getIndex(i);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			((GridLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(index,ViewUtils.dpToPx(260));
		}
		else
			list.smoothScrollToPosition(index);
	}

	private void RevealDismiss()
	{
			if (v != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// The dialog is dismissed only once the hide animation ends; state loss is allowed
				// because this can run after the state has been saved.
				Utils.CircularHide(v, 300, new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) { }
					@Override
					public void onAnimationEnd(Animator animation) {
						dismissAllowingStateLoss();
					}
					@Override
					public void onAnimationCancel(Animator animation) { }
					@Override
					public void onAnimationRepeat(Animator animation) { }
				});
			} else
				dismissAllowingStateLoss();
	}

	private void SetupDialog(View v)
	{
		Toolbar myToolbar = v.findViewById(R.id.toolbar);
		myToolbar.setTitle(R.string.ChooseIcon);
		myToolbar.inflateMenu(R.menu.iconchoose);
		myToolbar.setOnMenuItemClickListener(this);

		list = v.findViewById(android.R.id.list);

		Button btnCancel = v.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel restores any custom icons deleted during this session before closing.
				UndoDeletedIcons();
				RevealDismiss();
			}
		});
		Button btnOk = v.findViewById(R.id.btnOK);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBacks.IconChosen(safeItem,IconAdapter.selectedIcon.uuid);
				RevealDismiss();
			}
		});

		adp = new IconAdapter(selectedIcon,myToolbar,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap also writes the choice straight onto the item selected in keep, if there
				// is one.
				if(keep.getSelectedItem() != null)
					keep.getSelectedItem().setImageId(IconAdapter.selectedIcon.uuid);
			}
		});
		final GridLayoutManager g =new GridLayoutManager(getActivity(), spancount);
		list.setLayoutManager(g);
		list.setAdapter(adp);
		list.setHasFixedSize(true);

		if (ZenlerixApp.prefs.GroupIcons().get())
		{
			g.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// Headers take the whole row so each group starts on a new line; this reads
					// spancount when called, so it follows the value computed once the list is
					// measured.
					return adp.getItemViewType(position) == R.layout.icon_header ? spancount : 1;
				}
			});
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP )
			list.setChildDrawingOrderCallback(new RecyclerView.ChildDrawingOrderCallback() {
				int found = 0;
				@Override
				public int onGetChildDrawingOrder(int childCount, int i) {
					int pos = adp.getSelectedIndex();
					int firstPos = g.findFirstVisibleItemPosition();
					int lastPos = g.findLastVisibleItemPosition();

					if (pos < firstPos || pos > lastPos)
						return i;

					if (firstPos + i == pos) {
						found = i;
						return childCount - 1;
					} else if (childCount == i + 1) {
						return found;
					}
					return i;
				}
			});
	}

	private void UndoDeletedIcons()
	{
		for (UUID u : deletedIcons) {
			CustomIcon.Restore(u);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.mnuCustomIcon:
				CropActivity.ShowPicker(this);
				break;
			case R.id.mnuDeleteIcon:
				int index = adp.getIndex(IconAdapter.selectedIcon);
				// The delete is reflected in the list only if CustomIcon.Remove reports success;
				// the id is kept so Cancel can restore it.
				if (CustomIcon.Remove(IconAdapter.selectedIcon.uuid)) {
					deletedIcons.add(IconAdapter.selectedIcon.uuid);
					adp.icons.remove(index);
					adp.notifyItemRemoved(index);

					// When item 1 is no longer a custom icon, the custom section is empty, so the
					// header at position 0 is removed too (without grouping there is none).
					if (adp.hasCustomHeader() && adp.getWrapper(1).icon != null) {
						adp.icons.remove(0);
						adp.notifyItemRemoved(0);
					}

					list.postDelayed(new Runnable() {
						@Override
						public void run() {
							// After the removal animation, the item at position 1 becomes the
							// selection and is grown from small to large by the next bind.
							IconAdapter.selectedIcon = adp.getWrapper(1);
							IconAdapter.previousSelectedIcon = IconAdapter.selectedIcon;
							adp.notifyItemChanged(1);
							adp.SetButtons();
						}
					}, 750);
				}
				break;
		}
		return true;
	}

	void PickerResult(int resultCode, Intent data)
	{
		// Returns from the image picker are passed on to the crop step, asking for a 256 x 256
		// result.
		CropActivity.HandleResult(dialogIconChooser.this,CropActivity.PICK_REQUEST,resultCode,data,256,256,true);
	}

	void PickedResult(int resultCode, Intent data)
	{
		if(resultCode == Activity.RESULT_OK) {
			Bitmap bitmap = null;
			try {
				bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),(Uri)data.getParcelableExtra("Uri"));
				final UUID u = UUID.randomUUID();
				if (CustomIcon.Save(u.toString(),bitmap))
				{
					list.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The first custom icon needs the custom header added at the top
							// before it is inserted, when icons are grouped.
							boolean group = ZenlerixApp.prefs.GroupIcons().get();
							if (group && !adp.hasCustomHeader())
							{
								adp.insert(0,new iconWrapper(eIcon.Header_Custom.getUid(),eIcon.Header_Custom));
								list.smoothScrollToPosition(0);
							}
							// New custom icons go at the end of the custom section: just before the
							// folders header (if it is missing nothing is inserted), or without
							// grouping after the custom icons shown (the new one is already saved).
							int index = group ? adp.getIndex(new iconWrapper(eIcon.Header_Folders.getUid(),eIcon.Header_Folders)) : CustomIcon.getAll().size() - 1;
							if (index == -1)
								return;

							adp.insert(index,new iconWrapper(u,null));
							list.smoothScrollToPosition(index);
						}
					}, 500);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utils.SnackBar(getView(),e.getMessage());
			}
		}
	}

	public interface Callbacks {
		void IconChosen(UUID safeItem, UUID selected);
	}

	private  static class iconWrapper
	{
		UUID uuid;
		eIcon icon;
		ImageView img;

		public iconWrapper(UUID uuid,eIcon icon){
			this.uuid = uuid;
			this.icon = icon;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof iconWrapper && ((iconWrapper) obj).uuid.equals(uuid);
		}
	}

	private static class IconAdapter extends RecyclerView.Adapter<IconAdapter.MyIcon>
	{
		private List<iconWrapper> icons = new ArrayList<>();
		private static iconWrapper selectedIcon;
		private static iconWrapper previousSelectedIcon;
		private Toolbar toolbar;
		private View.OnClickListener sublistener;
		private float mDownX, mDownY;
		private final float SCROLL_THRESHOLD = 10;
		private boolean isOnClick;

		public IconAdapter(UUID selectedicon,Toolbar toolbar,View.OnClickListener sublistener) {
			// selectedIcon and previousSelectedIcon are static, so every adapter instance shares
			// them; the fragment reads IconAdapter.selectedIcon directly for the OK button, delete
			// and restore.
			selectedIcon = new iconWrapper(selectedicon,eIcon.getFromUid(selectedicon.toString()));
			this.toolbar = toolbar;
			this.sublistener = sublistener;
			populate();
			SetButtons();
		}

		public int getIndex(iconWrapper i){
			return icons.indexOf(i);
		}

		public int getSelectedIndex(){
			return icons.indexOf(selectedIcon);
		}

		public iconWrapper getWrapper(int index){
			return icons.get(index);
		}

		public boolean hasCustomHeader(){
			// Only position 0 is checked, since the custom header is always inserted first.
			return icons.get(0).uuid.equals(UUID.fromString("99999999-9999-0000-0000-000000000000"));
		}

		public void insert(int i,iconWrapper icon){
			icons.add(i,icon);
			notifyItemInserted(i);
		}

		@Override
		public int getItemViewType(int position) {
			iconWrapper ic = icons.get(position);
			// Items whose eIcon id is 499 are section headers and get their own layout; custom
			// icons have a null eIcon and always use the single icon layout.
			return ic.icon != null && ic.icon.getId() == 499 ? R.layout.icon_header : R.layout.singleicon ;
		}

		public void setSelectedIndex(int i) {
			selectedIcon = icons.get(i);
			notifyItemChanged(i);
		}

		@Override
		public MyIcon onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
			return new MyIcon(v,viewType == R.layout.icon_header);
		}

		@Override
		public void onBindViewHolder(final MyIcon holder, int position) {
			holder.wrapper = icons.get(position);

			if (holder._isHeader)
				holder.text.setText(holder.wrapper.icon.getRes());
			else
			{
				// Holders are recycled, so scale, elevation and running animation are reset before
				// deciding whether this position is the selected one.
				holder.img.clearAnimation();
				holder.img.setScaleX(smallIcon);
				holder.img.setScaleY(smallIcon);
				ViewCompat.setElevation(holder.img,0f);

				holder.img.setImageDrawable(eIcon.getDrawable(holder.wrapper.uuid));

				if (holder.wrapper.equals(selectedIcon))
				{
					ViewCompat.setElevation(holder.img,1.0f);
					selectedIcon.img = holder.img;

					// An icon that was selected before this bind (set after a delete) is animated
					// from small to large once, then previousSelectedIcon is cleared so later
					// rebinds just draw it large.
					if(selectedIcon.equals(previousSelectedIcon))
					{
						holder.img.post(new Runnable() {
							@Override
							public void run() {
								Grow(holder.img);
							}
						});
						previousSelectedIcon = null;
					}
					else
					{
						holder.img.setScaleX(largeIcon);
						holder.img.setScaleY(largeIcon);
					}
				}

					holder.img.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent ev) {
						switch (ev.getAction() & MotionEvent.ACTION_MASK) {
							case MotionEvent.ACTION_DOWN:
								mDownX = ev.getX();
								mDownY = ev.getY();
								isOnClick = true;
								break;
							case MotionEvent.ACTION_CANCEL:
							case MotionEvent.ACTION_UP:

								// A tap counts only inside the inscribed circle: with a 100 px
								// wide view, radius is 50 and a touch at (95, 95) gives 45²+45² =
								// 4050, which is more than 2500, so it is ignored.
								if (isOnClick) {
									// only accept touches inside the round icon
									float radius = v.getWidth() / 2;
									float l = ev.getX();
									float h = ev.getY();
									double dis = Math.pow(l - radius, 2) + Math.pow(h - radius, 2);
									if (dis < Math.pow(radius, 2)) {
										System.out.println("Inside Circle");
									} else {
										System.out.println("Outside Circle");
										return true;
									}
								}

								// A move beyond SCROLL_THRESHOLD (10 px on either axis) since
								// ACTION_DOWN turns the gesture into a scroll and selects nothing.
								if (!isOnClick)
									return true;

								// Tapping the current selection only spins it two full turns; the
								// selection, buttons and listener are left alone.
								if (holder.wrapper.equals(selectedIcon)) {
									holder.img.setRotation(0f);
									holder.img.animate().rotation(360 * 2).setDuration(700);
									//already selected, just do spin
									return true;	//consume
								}

								previousSelectedIcon = selectedIcon;
								if (previousSelectedIcon != null && previousSelectedIcon.img != null)
									Shrink(previousSelectedIcon.img);

								previousSelectedIcon = null;
								selectedIcon = holder.wrapper;

								selectedIcon.img = holder.img;
								Grow(holder.img);
								SetButtons();

								// Returning false after a selection lets the view handle ACTION_UP
								// as well; every other path consumes the event.
								sublistener.onClick(v);   //process
								return false;
							case MotionEvent.ACTION_MOVE:
								if (isOnClick && (Math.abs(mDownX - ev.getX()) > SCROLL_THRESHOLD || Math.abs(mDownY - ev.getY()) > SCROLL_THRESHOLD))
									isOnClick = false;
								break;
						}
						return true;  //consume
					}
				});
			}
		}

		private void Shrink(final ImageView img) {
			img.setScaleX(largeIcon);
			img.setScaleY(largeIcon);
			ViewCompat.setElevation(img, 0f);
			img.clearAnimation();
			img.animate().scaleX(smallIcon).scaleY(smallIcon).setDuration(1000).setInterpolator(new OvershootInterpolator());
		}

		private void Grow(final ImageView img) {
			img.setScaleX(smallIcon);
			img.setScaleY(smallIcon);
			ViewCompat.setElevation(img, 1.0f);
			img.clearAnimation();
			img.animate().scaleX(largeIcon).scaleY(largeIcon).setDuration(1000).setInterpolator(new OvershootInterpolator());
		}


		@Override
		public int getItemCount() {
			return icons.size();
		}

		public class MyIcon extends RecyclerView.ViewHolder
		{
			private boolean _isHeader;
			private ImageView img;
			private TextView text;
			private iconWrapper wrapper;

			public MyIcon(View v, boolean isHeader) {
					super(v);
				if (isHeader) {
					_isHeader = true;
					text = v.findViewById(R.id.textView2);
				}
				else {
					_isHeader = false;
					img = (ImageView) v;
				}
			}
		}

		private void populate()
		{
			boolean group = ZenlerixApp.prefs.GroupIcons().get();
			List<String> customs = CustomIcon.getAll();

			if (customs.size() > 0)
			{
				if (group) {
					iconWrapper header = new iconWrapper(eIcon.Header_Custom.getUid(), eIcon.Header_Custom);
					icons.add(header);
				}
				for(String c : customs){
					iconWrapper wrapper = new iconWrapper(UUID.fromString(c),null);
					icons.add(wrapper);
				}
			}

			for(eIcon i : eIcon.values())
			{
				// headers (id 499) are only included when grouping
				if (i.getId() < (group ? 500 : 499))
				{
					if (i == eIcon.Header_Custom)
						continue;
					iconWrapper wrapper = new iconWrapper(i.getUid(),i);
					icons.add(wrapper);
				}
			}
		}

		private void SetButtons()
		{
			Menu m = toolbar.getMenu();
			// Delete is offered only for icons whose id does not start with eight zeros; the rest
			// are treated as built in.
			m.findItem(R.id.mnuDeleteIcon).setVisible(!selectedIcon.uuid.toString().startsWith("00000000"));
		}
	}
}
