/*
 * Shows the photos of all sections in a single ViewPager, numbered continuously across sections,
 * with back, share, delete and info actions on the shown photo. indexOfPhoto and locatePhoto
 * convert between a section-and-offset pair and the flat pager index, and the adapter, the title
 * counter and the actions all go through them. The section list is the one the host passes in, so
 * a delete here removes entries from the host's list. After a delete the adapter is refreshed and
 * the host is told the old position. setSections must run after the view is created, since it
 * needs the pager and the context.
 */
package me.calsatec.photo.photoeditor.myalbum;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.inc.apps.photos.R;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.params.DialogParams;
import com.mylhyl.circledialog.params.ItemsParams;
import com.mylhyl.circledialog.params.TextParams;

import java.io.File;
import java.util.ArrayList;

import me.calsatec.photo.photoeditor.panel.BaseFragment;
import me.calsatec.photo.photoeditor.util.ImageSaver;
import me.calsatec.photo.photoeditor.util.Logger;
import me.calsatec.photo.photoeditor.util.ShareHelper;

public class PreviewFragment extends BaseFragment implements View.OnClickListener {

    private final static String logTag = "PreviewFragment";

    private Context context;
    private HackyViewPager viewPager;
    private TextView titleView;
    private View backButton, doneButton, shareButton, deleteButton, infoButton;

    private PreviewPagerAdapter adapter = null;
    /**
     * Replaced by setSections and updateSections. Every index conversion reads this field,
     * including the adapter's page creation.
     */
    private ArrayList<PhotoSection> sections = new ArrayList<>();
    private PreviewListener listener = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context comes from the inherited activity field and is set only from here on;
        // setSections and both dialogs depend on it.
        context = activity;
        bindViews(view);
        setClickListeners();
        setupPager();
    }

    private void bindViews(View layoutView) {
        viewPager = (HackyViewPager) layoutView.findViewById(R.id.viewpager_preview_imgs);
        backButton = layoutView.findViewById(R.id.btn_back);
        doneButton = layoutView.findViewById(R.id.btn_done);
        titleView = (TextView) layoutView.findViewById(R.id.tv_title);

        deleteButton = layoutView.findViewById(R.id.btn_delete);
        shareButton = layoutView.findViewById(R.id.btn_share);
        infoButton = layoutView.findViewById(R.id.btn_info);
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
    }

    private void setupPager() {
        // The done button is hidden and never gets a click listener in this screen.
        doneButton.setVisibility(View.GONE);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Logger.logMessage("OnPage0SELLE "+position);
                // Keeps the n/total title in step with swipes.
                updateTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Needs onViewCreated to have run, since it uses context and viewPager. It also creates the
     * adapter that updateSections and deleteCurrentPhoto reuse.
     */
    public void setSections(ArrayList<PhotoSection> s) {
        sections = s;
        adapter = new PreviewPagerAdapter(context, sections);
        viewPager.setAdapter(adapter);
    }

    /**
     * Valid only after setSections. The adapter recounts before notifyDataSetChanged, so getCount
     * matches the new list.
     */
    public void updateSections(ArrayList<PhotoSection> s) {
        sections = s;
        adapter.setSections(sections);
        adapter.notifyDataSetChanged();
    }

    public void showPhotoAt(int sectionIndex, int imageIndex) {
        // With sections of 3 and 2 photos, the pair (1, 1) maps to flat index 4.
        int index = indexOfPhoto(sectionIndex, imageIndex);
        Logger.log(logTag, "SET image index=" + index);
        updateTitle(index);
        viewPager.setCurrentItem(index);
    }

    private void updateTitle(int imageIndex) {
        // Clamps after deletions. With 4 photos left and index 4, the title shows "4/4"; with none
        // left, the index becomes -1 and the title shows "0/0".
        if (imageIndex + 1 > countPhotos()) {
            imageIndex = countPhotos() - 1;
        }
        titleView.setText((imageIndex + 1) + "/" + countPhotos());
    }

    /**
     * Recounted on every call. It needs a non-null list, and every section's photos must be
     * non-null.
     */
    private int countPhotos() {
        int totalPhotos = 0;
        for (int i = 0; i < sections.size(); i++) {
            PhotoSection section = sections.get(i);
            totalPhotos += section.photos.size();
        }
        return totalPhotos;
    }

    /**
     * Order matters: the pair and the path are resolved from the current pager item before the
     * list changes, and the listener gets the indexes from before the removal.
     */
    public void deleteCurrentPhoto() {
        // get image index and section index
        int currentIndex = viewPager.getCurrentItem();

        int[] sectionQueueIndexes = locatePhoto(currentIndex);
        int sectionIndex = sectionQueueIndexes[0];
        int queueIndex = sectionQueueIndexes[1];
        Logger.log(logTag, "delete at " + currentIndex + "_section=" + sectionIndex + "_offset=" + queueIndex);

        // delete file
        String path = currentPath();
        Uri uri = Uri.fromFile(new File(path));
        ImageSaver.deleteImage(context, uri);

        // remove from list
        if (sections.get(sectionIndex).photos.size() <= 1) {
            sections.remove(sectionIndex);
        } else {
            sections.get(sectionIndex).photos.remove(queueIndex);
        }

        // If the deleted photo was the last one, updateTitle clamps the index.
        updateTitle(currentIndex);
        // Recount first, then notify. POSITION_NONE makes every page rebuild, since every flat
        // index after the removed photo shifts by one.
        adapter.setSections(sections);
        adapter.notifyDataSetChanged();

        // Nothing is left to show, so the host returns to the grid.
        if (sections.size() <= 0 && listener != null) {
            listener.onClose();
        }

        if (listener != null) {
            // For a removed single-photo section, queueIndex is still that photo's offset, 0.
            listener.onPhotoDeleted(sectionIndex, queueIndex);
        }
    }

    @Override
    public void onClick(View view) {
        // Back only asks the host to close; delete first asks for confirmation; share and info act
        // on the current pager item.
        switch (view.getId()) {
            case R.id.btn_back:
                if (listener != null) {
                    listener.onClose();
                }
                break;
            case R.id.btn_delete:
                final String deleteStr = getString(R.string.delete_the_photo);
                confirmDelete(deleteStr);
                break;

            case R.id.btn_share:
                String path = currentPath();
                ShareHelper.shareImage(context, ShareHelper.getShareUri(context, new File(path)));
                break;

            case R.id.btn_info:
                showInfo();
                break;
        }
    }

    /**
     * Bottom-anchored dialog with a single red item. Tapping it (position 0) deletes the photo;
     * cancel does nothing.
     */
    private void confirmDelete(String item) {
        final String[] items = new String[]{item};
        new com.mylhyl.circledialog.CircleDialog.Builder(context)
                .configDialog(new com.mylhyl.circledialog.callback.ConfigDialog() {
                    @Override
                    public void onConfig(DialogParams params) {
                        params.animStyle = R.style.dialogWindowAnim;
                        params.gravity = Gravity.BOTTOM;
                    }
                })
                .configItems(new com.mylhyl.circledialog.callback.ConfigItems() {
                    @Override
                    public void onConfig(ItemsParams params) {
                        params.textColor = Color.RED;
                    }
                })
                .setItems(items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Logger.log(logTag, "position=" + position);
                        if (position == 0) {
                            deleteCurrentPhoto();
                        }
                    }
                })
                .setNegative(getString(R.string.cancel), null)
                .configNegative(new com.mylhyl.circledialog.callback.ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        params.height = 60;
                    }
                }).show();
    }

    private void showInfo() {
        int[] sectionQueueIndexes = locatePhoto(viewPager.getCurrentItem());
        int sectionIndex = sectionQueueIndexes[0];
        int queueIndex = sectionQueueIndexes[1];
        PhotoEntry currentPhoto = sections.get(sectionIndex).photos.get(queueIndex);

        // One line per field; size and time are already formatted strings from the loader.
        String info =
                getString(R.string.dimensions) + ": " + currentPhoto.width + " x " + currentPhoto.height + "\n"
                        + getString(R.string.orientation) + ": " + currentPhoto.orientation + "\n"
                        + getString(R.string.size) + ": " + currentPhoto.size + "\n"
                        + getString(R.string.time) + ": " + currentPhoto.time + "\n"
                        + getString(R.string.date) + ": " + currentPhoto.date + "\n"
                        + getString(R.string.path) + ": " + currentPhoto.path + "\n";

        new com.mylhyl.circledialog.CircleDialog.Builder(context)
                .configText(new com.mylhyl.circledialog.callback.ConfigText() {
                    @Override
                    public void onConfig(TextParams params) {
                        params.gravity = Gravity.LEFT;
                        // Only the left side is padded, by margin_xlarge, which getDimension
                        // returns in pixels.
                        params.padding =
                                new int[]{(int) context.getResources().getDimension(R.dimen.margin_xlarge), 0, 0, 0};
                    }
                })
                .setGravity(Gravity.CENTER)
                .setTitle(currentPhoto.title)
                .setText(info)
                .setCancelable(true)
                .setNegative(getString(R.string.cancel), null)
                .show();
    }

    /**
     * Adds up the sizes of all earlier sections, then the offset: with sizes 3 and 2, (1, 1) gives
     * 3 + 1 = 4. The offset is not checked against its section's size.
     */
    private int indexOfPhoto(int sectionIndex, int imageIndex) {
        int photosBefore = 0;
        for (int i = 0; i < sectionIndex; i++) {
            photosBefore += sections.get(i).photos.size();
        }

        int index = photosBefore + imageIndex;
        Logger.log(logTag, "getIndexOfMapInQueue=" + index);
        return index;
    }

    /**
     * Inverse of indexOfPhoto: subtracts section sizes while the remainder stays non-negative.
     * With sizes 3 and 2, index 4 gives 4 - 3 = 1, so section 1 and offset 1, and then 1 - 2 < 0
     * stops the loop. Index 3 gives section 1, offset 0; index 2 gives section 0, offset 2.
     */
    private int[] locatePhoto(int imageIndex) {
        int sectionIndex = 0;
        int remaining = imageIndex;
        int i = 0;
        for (; i < sections.size(); i++) {
            PhotoSection section = sections.get(i);
            remaining -= section.photos.size();
            if (remaining >= 0) {
                sectionIndex++;
                imageIndex = remaining;
            } else {
                break;
            }
        }

        // an index past the last section falls back to offset 0
        if (i >= sections.size()) {
            imageIndex = 0;
        }

        Logger.log(logTag, "getIndexOfQueueInMap: section=" + sectionIndex + "_offset=" + imageIndex);
        return new int[]{sectionIndex, imageIndex};
    }

    /**
     * Needs at least one photo in the list.
     */
    public String currentPath() {
        int[] location = locatePhoto(viewPager.getCurrentItem());
        int section = location[0];
        int index = location[1];
        return sections.get(section).photos.get(index).path;
    }

    public PreviewFragment setListener(PreviewListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Implemented by the host. onPhotoDeleted receives the indexes as they were before the
     * removal.
     */
    public interface PreviewListener {
        void onClose();

        void onPhotoDeleted(int section, int imageIndex);
    }

    /**
     * Holds its own list reference and a cached count. After any change to the list, setSections
     * must be called before notifyDataSetChanged, or getCount is stale.
     */
    private class PreviewPagerAdapter extends PagerAdapter {
        private Context context;
        ArrayList<PhotoSection> sections = new ArrayList<>();

        public PreviewPagerAdapter(Context context, ArrayList<PhotoSection> list) {
            this.context = context;
            this.sections = list;
            recalculateCount();
        }

        public void setSections(ArrayList<PhotoSection> s) {
            sections = s;
            recalculateCount();
        }

        private void recalculateCount() {
            count = 0;
            for (int i = 0; i < sections.size(); i++) {
                PhotoSection section = sections.get(i);
                count += section.photos.size();
            }

            Logger.log(logTag, "getSizeList=" +count);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // On notifyDataSetChanged every page is treated as gone, so all pages are recreated at
            // their new flat indexes.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        private int count = 0;
        @Override
        public int getCount() {
            return count;
        }

        public View createPage(ViewGroup container, int imageIndex) {
            // Maps through the fragment's sections field, not this adapter's, so both must refer
            // to the same list.
            int[] sectionQueueIndex = locatePhoto(imageIndex);
            int sectionIndex = sectionQueueIndex[0];
            int queueIndex = sectionQueueIndex[1];

            Logger.log(logTag, "111section=" + sectionIndex + "_offset=" + queueIndex);
            String path = sections.get(sectionIndex).photos.get(queueIndex).path;

            ImageView imageView = new ImageView(context);
            // Glide loads from the file path in the background and shows the placeholder until the
            // image is decoded.
            Glide.with(context).load(path)
                    .placeholder(R.drawable.ic_no_image)
                    .into(imageView);

            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }
    }

    /**
     * Clears the section list itself, which is the host's shared list, and drops the pager, the
     * adapter and the listener. No other method here may be called afterwards.
     */
    public void release(){
        viewPager=null;
        if(sections!=null){
            sections.clear();
            sections = null;
        }

        adapter = null;
        listener = null;
    }
}
