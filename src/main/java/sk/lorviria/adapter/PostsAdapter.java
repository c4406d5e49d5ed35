/*
 * Binds cursor rows of posts to post_item list views. newView inflates a row. bindView builds a
 * Post from the current cursor row and fills in the title, the HTML content, the time since the
 * last update and the image with a placeholder. ItemsAdapter.setReadUnread then applies read or
 * unread styling to the row.
 */
package sk.lorviria.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import sk.lorviria.R;
import sk.lorviria.model.Post;
import sk.lorviria.request.AppRequestQueue;
import sk.lorviria.util.Util;

public class PostsAdapter extends ItemsAdapter {

    public PostsAdapter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false, so the list view adds the row itself while the parent still
        // supplies its layout parameters.
        return LayoutInflater.from(context).inflate(R.layout.post_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if( cursor != null ) {
            // Post(cursor) reads the row the cursor is currently positioned on.
            Post post = new Post(cursor);
            ((TextView) view.findViewById(R.id.post_title)).setText(post.getTitle());
            ((TextView) view.findViewById(R.id.post_content)).setText(Util.fromHtml(post.getContent()));
            ((TextView) view.findViewById(R.id.post_date_updated)).setText(Util.getTimePassedSince(post.getDateTimeUpdated()));
            ((NetworkImageView) view.findViewById(R.id.post_image)).setDefaultImageResId(R.drawable.default_item_image);
            ((NetworkImageView) view.findViewById(R.id.post_image)).setImageUrl(post.getImage(), AppRequestQueue.getImageLoader(context));

            setReadUnread(context, view, post.isRead());
        }

    }
}
