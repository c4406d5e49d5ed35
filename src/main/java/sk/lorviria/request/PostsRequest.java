/*
 * A Volley GET request for the posts URL that parses the reply's "posts" array into Post objects
 * and passes the list to the caller's listener. The app id from App is stored on Model before
 * parsing and copied into Post's static app id; each item's fields map one to one, including
 * separate publish and update dates. Failures of the network call go to the error listener
 * unchanged.
 */
package sk.lorviria.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.lorviria.App;
import sk.lorviria.model.Model;
import sk.lorviria.model.Post;
import sk.lorviria.util.UrlProvider;

public class PostsRequest extends JsonObjectRequest {

    public PostsRequest(final Context context,
                        final Response.Listener<List<Post>> responseListener,
                        Response.ErrorListener errorListener) {

        super(Method.GET, new UrlProvider(context).getPostsUrl(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        List<Post> result = new ArrayList<>();

                        try {
                            Model.setAppId(App.getAppId(context));
                            JSONArray data = jsonObject.getJSONArray("posts");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject item = data.getJSONObject(i);

                                Post post = new Post();
                                // Read with getInt, so the id must fit in an int.
                                post.setPostId(item.getInt("post_id"));
                                // Static setter: it applies to the Post class as a whole and is
                                // repeated for every item.
                                Post.setAppId(Model.getAppId());
                                post.setTitle(item.getString("post_title"));
                                post.setContent(item.getString("post_content"));
                                post.setUrl(item.getString("post_url"));
                                post.setImage(item.getString("post_image"));
                                post.setDatePublish(item.getLong("post_date_publish"));
                                post.setDateUpdated(item.getLong("post_date_updated"));

                                result.add(post);
                            }
                        } catch (JSONException e) {
                            // Parsing stops at the first bad item; posts already built stay in the
                            // list.
                            e.printStackTrace();
                        }

                        // Called after a parse failure too, so the listener may get a partial or
                        // empty list with no error signalled.
                        responseListener.onResponse(result);
                    }
                },
                errorListener);
    }

}
