package uk.co.zenlerix.lockr.app.login;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.github.clans.fab.FloatingActionButton;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.data.Wallet;

public class fragNavigation extends Fragment {

  public static final String TAG = "fragNavigation";


  NavigationView walletList;
  FloatingActionButton fab;
  private Callbacks callBacks;


  // Invoked by the generated subclass once the views are bound
  void CallAfterViews() {
    initNavBar();
    // Tells the activity the drawer can now be used; populateWallets needs walletList, so it
    // should come after this.
    callBacks.setNavigationReady();
  }

  @Override
  public void onResume() {

    super.onResume();
    callBacks.setDrawerLockState();

  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // This makes sure that the container activity has implemented
    // the callback interface. If not, it throws an exception
    if (!(context instanceof Callbacks)) {
      throw new IllegalStateException(
          "Activity must implement fragment's callbacks.");
    }

    callBacks = (Callbacks) context;

  }

  @Override
  public void onDetach() {
    super.onDetach();
    callBacks = null;
  }


  private void initNavBar() {

    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        callBacks.requestCloseDrawers();

        // wait for animation to complete
        walletList.postDelayed(new Runnable() {
          @Override
          public void run() {
            callBacks.requestNewWallet();
          }
        }, 150);


      }
    });

    fab.hide(false);

    // handle wallet selection
    walletList.setNavigationItemSelectedListener(
        new NavigationView.OnNavigationItemSelectedListener() {
          @Override
          public boolean onNavigationItemSelected(MenuItem item) {

            // mark as last selected
            item.setChecked(true);
            // Saves the chosen title so populateWallets reopens it next time.
            ZenlerixApp.prefs.LastWallet().put(item.getTitle().toString());

            // wait for user feedback
            walletList.postDelayed(new Runnable() {
              @Override
              public void run() {
                callBacks.requestCloseDrawers();
              }
            }, 150);

            callBacks.requestOpenWallet(item.getTitle().toString());

            return true;
          }
        }
    );

  }


  public void populateWallets() {


    final Menu menu = walletList.getMenu();
    menu.clear();

    // firstrun
    if (Wallet.getAllWalletNames().size() == 0) {
      callBacks.requestNewWallet();
      return;
    }

    // add wallets

    MenuItem lastopened = null;
    Integer i = 1;
    String lastWallet = ZenlerixApp.prefs.LastWallet().get();

    for (CharSequence walletName : Wallet.getAllWalletNames()) {

      // Items go in group 8192 with ids and order counting from 1 in list order.
      MenuItem item = menu.add(8192, i, i, walletName);
      item.setIcon(R.mipmap.ic_launcher);

      // With no stored wallet every item matches, so the last item in the list ends up selected.
      if (lastWallet.equals("") || lastWallet.equals(item.getTitle().toString())) {
        // remember the last opened wallet (or the final one listed if none is stored)
        lastopened = item;
      }

      i++;

    }

    // Makes group 8192 exclusive-checkable so only one wallet shows as checked.
    walletList.getMenu().setGroupEnabled(8192, true);
    walletList.getMenu().setGroupCheckable(8192, true, true);
    walletList.getMenu().setGroupVisible(8192, true);

    // open the remembered wallet, if any matched
    if (lastopened != null) {
      ZenlerixApp.prefs.LastWallet().put(lastopened.getTitle().toString());
      lastopened.setChecked(true);
      callBacks.requestOpenWallet(lastopened.getTitle().toString());
    }

  }

  public boolean hasWallets() {

    final Menu menu = walletList.getMenu();

    // True only after populateWallets has added at least one visible item.
    return menu.hasVisibleItems();

  }


  public FloatingActionButton getFab() {
    return fab;
  }

  public interface Callbacks {

    void requestCloseDrawers();

    void requestOpenWallet(String name);

    void setDrawerLockState();

    void requestNewWallet();

    void setNavigationReady();

    void setToggleVisible(boolean b);

  }

}
