package uk.co.zenlerix.lockr.app.folders;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.dialogs.AlertDialog;
import uk.co.zenlerix.lockr.app.dialogs.DialogOptions;
import uk.co.zenlerix.lockr.app.login.dialogWalletInfo;
import uk.co.zenlerix.lockr.common.DividerItemDecoration;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;

/**
 * The valid ICE users of the open wallet (at login, of walletName). At login (a child of
 * fragLogin) a tap posts IceUserClicked; on the owner's ActivityIce screen users can be added,
 * and a tap offers to remove that user or change their password.
 */
@EFragment(R.layout.frag_ice_users)
public class fragIceUsers extends Fragment {

    public static final String TAG = "fragIceUsers";

    @FragmentArg
    String walletName;

    @ViewById(R.id.lstIceUsers)
    RecyclerView list;

    private IceUserAdapter _adapter;

    /**
     * Posted (not sticky) when a user is tapped at login.
     */
    public static class IceUserClicked {
        private final IceUser clickedUser;

        public IceUserClicked(IceUser user) {
            clickedUser = user;
        }

        public IceUser getClickedUser() {
            return clickedUser;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the owner's management screen gets the add item; at login the fragment adds nothing
        // to the menu.
        setHasOptionsMenu(isManaging());
    }

    @AfterViews
    void CallAfterViews() {
        _adapter = new IceUserAdapter();
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.addItemDecoration(new DividerItemDecoration(getActivity()));
        list.setAdapter(_adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ice_users, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private boolean isManaging() {
        return getActivity() instanceof ActivityIce;
    }

    private void Refresh() {
        if (_adapter != null) {
            _adapter.Reload();
            _adapter.notifyDataSetChanged();
        }
    }

    void UserClicked(final IceUser user) {
        if (!isManaging()) {
            EventBus.getDefault().post(new IceUserClicked(user));
            return;
        }

        DialogOptions options = new DialogOptions(getActivity());
        options.setTitle(R.string.iceRemoveUser);
        options.setBody(String.format(getString(R.string.ConfirmItemRemoved), user.getName()));
        options.setCancelable(true);
        options.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                user.SetTrashed(true);
                Refresh();
            }
        });
        options.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // Editing a user is changing their password, in the dialog an ICE user changes it with
        // (ActivityIce takes its callbacks).
        options.setNeutralButton(R.string.menuChangePassword, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogWalletInfo.show(getActivity(), true, true, user.getId());
            }
        });
        AlertDialog.showDialog(getActivity(), options, "dialog_remove_ice_user");
    }

    @OptionsItem
    void mnuAddIceUser() {
        final DialogOptions options = new DialogOptions(getActivity());
        options.setTitle(R.string.iceAddUser);
        options.setCustomView(R.layout.dialog_ice_user);
        options.setCancelable(true);
        options.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                View v = options.getCurrentCustomView();
                String name = ((EditText) v.findViewById(R.id.txtIceName)).getText().toString().trim();
                String password = ((EditText) v.findViewById(R.id.txtIcePassword)).getText().toString();
                String reminder = ((EditText) v.findViewById(R.id.txtIceReminder)).getText().toString();

                if (name.isEmpty() || password.isEmpty()) {
                    Utils.SnackBar(getActivity(), R.string.iceNameAndPasswordRequired);
                    return;
                }

                new IceUser(name, password, reminder, ePasswordType.TEXT).Save();
                Refresh();
            }
        });
        options.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog.showDialog(getActivity(), options, "dialog_add_ice_user");
    }

    class IceUserAdapter extends RecyclerView.Adapter<IceUserAdapter.IceUserViewHolder> {

        private List<IceUser> users = new ArrayList<>();

        IceUserAdapter() {
            setHasStableIds(true);
            Reload();
        }

        void Reload() {
            // At login no wallet is open, so the users are read from walletName's file.
            Wallet opened = Wallet.Current() == null && walletName != null ? Wallet.OpenWallet(walletName, null, false) : null;
            users = IceUser.getValidUsers();
            if (opened != null) opened.Close();
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        @Override
        public long getItemId(int position) {
            return users.get(position).getStableId();
        }

        @Override
        public IceUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ice_user_row, parent, false);
            return new IceUserViewHolder(v);
        }

        @Override
        public void onBindViewHolder(IceUserViewHolder holder, int position) {
            IceUser user = users.get(position);
            holder._textView1.setText(user.getName());

            // The created date helps the owner tell users apart; at login only names are shown.
            if (isManaging()) {
                String created = DateFormat.getDateInstance().format(new Date(user.getCreated()));
                holder._textView2.setText(String.format(getString(R.string.Created), created));
                holder._textView2.setVisibility(View.VISIBLE);
            } else {
                holder._textView2.setVisibility(View.GONE);
            }
        }

        class IceUserViewHolder extends RecyclerView.ViewHolder {
            TextView _textView1;
            TextView _textView2;

            IceUserViewHolder(View v) {
                super(v);
                _textView1 = v.findViewById(android.R.id.text1);
                _textView2 = v.findViewById(android.R.id.text2);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            UserClicked(users.get(position));
                        }
                    }
                });
            }
        }
    }
}
