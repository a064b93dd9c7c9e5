/*
 * Lets the user pick files to send across a tabbed pager: one browsing page per storage path, with
 * the home storage first, followed by image, music, video, document and app category pages.
 * currentPage tracks the visible page, and switching pages clears that page's selection. The
 * confirm button and the select-all, unselect-all and invert menu actions read or act on
 * currentPage only. When started with the "iscontinue" extra, confirming appends the selection's
 * names to FileTransferSendActivity.pendingFileNames and returns RESULT_OK; otherwise it starts
 * the send screen with the selected files. Both paths then finish this activity.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.PathHelper;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.CommonDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.LogUtil;
import com.pelvorix.android.pop.StorageUtils;
import com.pelvorix.android.view.SelectionHolder;
import com.pelvorix.fs.FileObject;

import app.taboola.ApkFile;
import app.taboola.AppCategoryPage;
import app.taboola.BaseActivity;
import app.taboola.DocumentCategoryPage;
import app.taboola.ImageCategoryPage;
import app.taboola.MenuAction;
import app.taboola.MusicCategoryPage;
import app.taboola.StoragePathPage;
import app.taboola.TransferPage;
import app.taboola.VideoCategoryPage;

import java.util.ArrayList;
import java.util.List;

public class TransferFileSelectActivity extends BaseActivity implements TransferPage.TransferPageListener {

    protected Toolbar toolbar;
    private ActionBar actionBar;
    ViewPager viewPager;
    TabLayout tabLayout;
    public TransferPagerAdapter pagerAdapter;
    public TransferPage currentPage;
    /**
     * Pages in tab order; index i must match title i and pager position i, since onPageSelected
     * looks pages up by position.
     */
    final List<TransferPage> pages = new ArrayList<>();
    private String logTag = "tag";
    /**
     * Storage paths from getStoragePaths, one StoragePathPage per entry.
     */
    public List<String> paths = new ArrayList<>();
    private MenuAction selectAllItem;
    private MenuAction unselectAllItem;
    private MenuAction reverseSelectItem;
    /**
     * From the "iscontinue" extra: when true, confirming appends to the pending name list and
     * returns a result instead of starting a new send screen.
     */
    private boolean isContinue = false;
    TextView confirmText;

    /**
     * Builds one string per file while holding the list's monitor. An ApkFile becomes its path, a
     * newline and its label plus ".apk", so label Notes gives "<path>\nNotes.apk". Any other file
     * is just its path.
     */
    private ArrayList<String> collectNames(List<FileObject> items) {
        ArrayList<String> names = new ArrayList<>();
        synchronized (items) {
            for (FileObject f : items) {
                if (f instanceof ApkFile) {
                    ApkFile file = (ApkFile) f;
                    names.add(file.getPath() + "\n" + file.getLabel() + ".apk");
                } else {
                    names.add(f.getPath());
                }
            }
        }
        return names;
    }

    private void initConfirmButton() {
        confirmText = findViewById(R.id.transfer_confirm);
        // Starts disabled with a count of 0 until refreshAll reports a selection.
        confirmText.setEnabled(false);
        confirmText.setText(getText(R.string.transfer_send_button) + " (0)");
        confirmText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isContinue) {
                            // Only the current page's selection is collected; selections left on
                            // other pages are not sent.
                            FileTransferSendActivity.pendingFileNames.addAll(collectNames(currentPage.getSelectedFiles()));
                            Intent intent = new Intent();
                            TransferFileSelectActivity.this.setResult(Activity.RESULT_OK, intent);
                        } else {
                            FileTransferSendActivity.launchWithFiles(TransferFileSelectActivity.this, currentPage.getSelectedFiles());
                        }
                        finish();
                    }
                }
        );
    }

    /**
     * Moves the home storage to index 0 if it is listed, so [card, home] becomes [home, card]. If
     * home is missing, the list order is kept and home is not added.
     */
    private List<String> getStoragePaths() {
        List<String> storagePaths = StorageUtils.getStoragePaths();
        String home = StorageUtils.getRootPath();
        // the home storage goes first
        if (storagePaths.remove(home)) {
            storagePaths.add(0, home);
        }
        return storagePaths;
    }

    private void showExitDialog() {
        new CommonDialog.Builder(this).setTitle(R.string.transfer_exit_title).setMessage(getString(R.string.transfer_exit_message)).setPositiveButton(R.string.transfer_exit_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The shared SelectionHolder is cleared only when leaving through this button;
                // Cancel leaves everything as it was.
                SelectionHolder.clear();
                finish();
            }
        }).setNegativeButton(R.string.transfer_exit_cancel, null).show();
    }

    /**
     * The selected argument is not read; counts are recomputed from currentPage.
     */
    public void updateConfirmButton(int selected) {
        LogUtil.debug(logTag, "TransferFileSelectActivity update confirmbth text");
        refreshAll();
    }

    protected void addMenuItems(final List<MenuAction> actionList) {
        // Each action returns false, so the click is not consumed and normal menu handling still
        // runs. Unselect-all and invert start disabled because nothing is selected at first.
        selectAllItem = new MenuAction(R.drawable.ic_menu_select_all, R.string.transfer_select_all).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                currentPage.selectAll();
                // After selecting everything only unselect-all stays enabled; the states are set
                // directly here instead of being recomputed from the page.
                setMenuItemsState(false, true, false);
                updateConfirmText();
                return false;
            }
        });
        unselectAllItem = new MenuAction(R.drawable.ic_menu_unselect_all, R.string.transfer_unselect_all).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                currentPage.unselectAll();
                setMenuItemsState(true, false, false);
                updateConfirmText();
                return false;
            }
        }).setEnabled(false);
        reverseSelectItem = new MenuAction(R.drawable.ic_menu_invert, R.string.transfer_invert_selection).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The counts change unpredictably after inverting, so the full refresh recomputes
                // both the menu and the button.
                currentPage.invertSelection();
                refreshAll();
                return false;
            }
        }).setEnabled(false);
        actionList.add(this.selectAllItem);
        actionList.add(this.unselectAllItem);
        actionList.add(this.reverseSelectItem);
    }

    /**
     * Whatever the argument, all three actions end up disabled; invalidateOptionsMenu asks the
     * framework to rebuild the menu so the new states show.
     */
    public void setMenuItemsEnabled(boolean enabled) {
        selectAllItem.setEnabled(false);
        unselectAllItem.setEnabled(false);
        reverseSelectItem.setEnabled(false);
        this.invalidateOptionsMenu();
    }

    public void setMenuItemsState(boolean selectAll, boolean unselectAll, boolean reverse) {
        setMenuItemsStateAll(selectAll, unselectAll, reverse, true);
    }

    public void setMenuItemsStateAll(boolean selectAll, boolean unselectAll, boolean reverse, boolean hasFiles) {
        selectAllItem.setEnabled(selectAll);
        unselectAllItem.setEnabled(unselectAll);
        reverseSelectItem.setEnabled(reverse);
        this.invalidateOptionsMenu();
    }

    protected boolean shouldShowTabs() {
        return true;
    }

    public void updateConfirmText() {
        String text = getText(R.string.transfer_send_button).toString();
        boolean enable = false;
        if (currentPage == null) {
            text = text + " (0)";
        } else {
            // The label becomes, for example, "<send text> (3)" for three selected items; the
            // button is enabled only for a non-zero count.
            text = text + " (" + currentPage.getSelectedCount() + ")";
            if (currentPage.getSelectedCount() != 0) {
                enable = true;
            }
        }
        confirmText.setText(text);
        confirmText.setEnabled(enable);
    }

    public void updateMenuState() {
        if (currentPage == null) {
            setMenuItemsEnabled(true);
        } else {
            // Example: 10 items with 3 selected enables select-all and unselect-all, 10 of 10
            // disables select-all, and an empty page with nothing selected disables both. Invert
            // follows the page's own canInvertSelection. hasFiles is true only for a non-empty
            // page with no selection.
            int itemCount = currentPage.getItemCount();
            int selectedCount = currentPage.getSelectedCount();
            boolean selectAll = itemCount != selectedCount;
            boolean unselectAll = selectedCount != 0;
            boolean selectableRemaining = true;
            if (!currentPage.canInvertSelection()) {
                selectableRemaining = false;
            }
            boolean hasFiles = true;
            if (itemCount == 0 || selectedCount != 0) {
                hasFiles = false;
            }
            setMenuItemsStateAll(selectAll, unselectAll, selectableRemaining, hasFiles);
        }
    }

    public void refreshAll() {
        updateConfirmText();
        updateMenuState();
    }

    public void refresh() {
        refreshAll();
    }

    /**
     * Back goes to the page first and refreshes if the page consumed it. Otherwise the exit dialog
     * is shown when the fragment back stack is empty, and the top fragment is popped when it is
     * not.
     */
    public void onBackPressed() {
        if (currentPage != null && currentPage.handleBackPressed()) {
            refreshAll();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            showExitDialog();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_file_select_activity);
        setTitle(getString(R.string.transfer_select_title));
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        initConfirmButton();
        isContinue = getIntent().getBooleanExtra("iscontinue", false);
        paths = getStoragePaths();
        tabLayout = findViewById(R.id.transfer_tabs);
        // Scrollable, so many storage tabs can scroll.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Titles and pages are built in the same order, storage paths first and then the five
        // categories, so they pair by index in the adapter.
        List<String> titles = new ArrayList<>();
        for (String path : paths) {
            titles.add(PathHelper.getDisplayName(path));
            StoragePathPage instance = new StoragePathPage();
            instance.setPath(path);
            pages.add(instance);
        }
        titles.add(getResources().getString(R.string.transfer_category_images));
        titles.add(getResources().getString(R.string.transfer_category_music));
        titles.add(getResources().getString(R.string.transfer_category_videos));
        titles.add(getResources().getString(R.string.transfer_category_documents));
        titles.add(getResources().getString(R.string.transfer_category_apps));
        for (String title : titles) {
            TabLayout.Tab tab = tabLayout.newTab().setText(title);
            tabLayout.addTab(tab);
        }
        viewPager = findViewById(R.id.transfer_pager);
        pages.add(new ImageCategoryPage());
        pages.add(new MusicCategoryPage());
        pages.add(new VideoCategoryPage());
        pages.add(new DocumentCategoryPage());
        pages.add(new AppCategoryPage());
        pagerAdapter = new TransferPagerAdapter(getSupportFragmentManager(), pages, titles);
        // Keeps one page on each side of the visible one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager fills the tabs from the adapter, replacing the tabs added by hand
        // above.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        // Matches pager position 0: the first storage page, or the images page if there are no
        // storage paths.
        currentPage = pages.get(0);
        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // The newly shown page's selection is cleared, so the count and menu start
                        // from zero after each switch.
                        currentPage = pages.get(position);
                        currentPage.unselectAll();
                        refreshAll();
                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        // Only the current page's worker is cancelled.
        if (currentPage != null && currentPage.getWorker() != null) {
            currentPage.getWorker().cancel();
        }
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through the same exit confirmation as Back with an empty back stack.
            showExitDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Cancels the current page's worker on each resume, before the base class resumes.
        if (currentPage != null && currentPage.getWorker() != null) {
            currentPage.getWorker().cancel();
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-tinted on every start; actionBar is set in onCreate, which runs first.
        actionBar.setHomeAsUpIndicator(ThemeManager.getInstance().getTintedDrawable(getNavigationIcon(), R.color.transfer_back_tint));
    }
}
