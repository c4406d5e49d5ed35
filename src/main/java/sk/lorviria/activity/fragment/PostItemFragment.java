/*
 * Shows one post read from the content provider, mirroring the event item screen but without a
 * calendar action. The base class loads the URI given to newInstance. onLoadFinished builds the
 * Post from the first row, marks it read, reports the view and refreshes the share intent. Render
 * then fills in the title, update date, image and content, and wires the link button.
 */
package sk.lorviria.activity.fragment;

import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import sk.lorviria.R;
import sk.lorviria.model.Post;
import sk.lorviria.request.AppRequestQueue;
import sk.lorviria.util.Util;

public class PostItemFragment extends ItemFragment {
    private Post post;
    private View root;

    public static PostItemFragment newInstance(String itemUri) {
        PostItemFragment instance = new PostItemFragment();
        // The URI goes into the arguments so that it survives recreation of the fragment.
        completizeNewInstance(instance, itemUri);
        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setTitle(R.string.posts_fragment_label);
    }

    @Override
    public void navigateUp() {
        // Reached only with an empty back stack. A new post list replaces this fragment without a
        // back stack entry.
        getFragmentManager().beginTransaction()
                .replace(R.id.drawer_frame, new PostsFragment())
                .commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_post_item, null);
        return root;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only the first row of the cursor is read. An empty cursor (the post was removed) keeps
        // the post loaded earlier.
        if (data != null && data.moveToFirst()) {
            post = new Post(data);

            // Saved only when the flag changes, so reloading an already read post writes nothing.
            if (!post.isRead()) {
                post.setRead(true);
                post.save(getActivity());
            }

            app.getAppTracker().trackAppView("/post/" + post.getPostId());

            setShareIntent();
        }

        // Called for every delivery, so a null or empty cursor redraws the post that was held from
        // before.
        render();
    }

    @Override
    public void render() {
        if (post != null) {
            ((TextView) root.findViewById(R.id.post_title)).
                    setText(post.getTitle());
            ((TextView) root.findViewById(R.id.post_date_updated)).
                    setText(Util.getFormattedDate(post.getDateTimeUpdated()));

            ((NetworkImageView) root.findViewById(R.id.post_image)).
                    setImageUrl(post.getImage(), AppRequestQueue.getImageLoader(activity));

            ((TextView) root.findViewById(R.id.post_content)).
                    setText(Util.fromHtml(post.getContent()));

            root.findViewById(R.id.post_url).setVisibility(View.VISIBLE);
            // The listener is set again on each render and replaces the previous one.
            root.findViewById(R.id.post_url).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    app.getAppTracker().trackEvent("Clicks", "Button", "EventFullView");
                    goToFullView();
                }
            });
        }
    }

    @Override
    public Intent getShareIntent() {
        // Null until a post loads, and in that case the share provider is given null.
        Intent shareIntent = null;
        if (post != null) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, post.getUrl());
        }
        return shareIntent;
    }

    @Override
    public boolean isShareEnabled() {
        return true;
    }

    @Override
    public void goToFullView() {
        // Before a post loads, the full-view menu item does nothing.
        if (post != null) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(post.getUrl()));
            startActivity(i);
        }
    }
}
