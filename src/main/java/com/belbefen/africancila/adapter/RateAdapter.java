package com.belbefen.africancila.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.belbefen.africancila.R;
import com.belbefen.africancila.pojo.RateModel;
import com.belbefen.africancila.utils.Glide_Error;

import de.hdodenhof.circleimageview.CircleImageView;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Adapter for rating entries. The Firebase instances are set in onCreateViewHolder, so they exist
 * before any bind runs.
 */
public class RateAdapter extends RecyclerView.Adapter<RateAdapter.viewHolder> {
    private Context context;
    private List<RateModel> list;
    private FirebaseFirestore firestore;
    private FirebaseAuth firebaseAuth;

    public RateAdapter(List<RateModel> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @NotNull
    @Override
    public viewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.format_rate, parent, false);
        firebaseAuth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull viewHolder holder, int position) {
        holder.setIsRecyclable(true);
        String user_ID = list.get(position).getIdUser();
        float rate = list.get(position).getRate();
        String msg = list.get(position).getMsg();
        String user = list.get(position).getUser();

        holder.setMsg(msg);
        holder.setRatingBar(rate);
        // A recycled row drops the previous rating's name and picture, and the tag lets a late
        // lookup see that its row now shows another rating.
        holder.itemView.setTag(list.get(position));
        holder.setUser(null);
        if (Glide_Error.isValidContextForGlide(context)) Glide.with(context).clear(holder.userImage);
        holder.userImage.setImageResource(R.drawable.placeholder);

        // user must not be null. Any value other than "no" is shown as the name directly. "no"
        // means the name and image are fetched from the "user" collection by user_ID.
        if (!user.equals("no")) {
            holder.setUser(user);

        } else {
            holder.setUserData(user_ID);
        }
        // Time text is set only when the entry has a timestamp, and cleared otherwise.
        if (list.get(position).getTimestamp() != null)
            holder.setTime(list.get(position).getTimestamp().getTime());
        else
            holder.timeRating.setText(null);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class viewHolder extends RecyclerView.ViewHolder {
        private RatingBar ratingBar;
        private TextView msgRating, timeRating, userName;
        private CircleImageView userImage;

        viewHolder(View view) {
            super(view);
            ratingBar = view.findViewById(R.id.ratingBar);
            msgRating = view.findViewById(R.id.msgRating);
            timeRating = view.findViewById(R.id.timeRating);
            userName = view.findViewById(R.id.userName);
            userImage = view.findViewById(R.id.userImage);
        }

        /**
         * Asynchronous lookup. On success, with an existing document, and while the row still shows
         * the same rating, the callback sets the name.
         * It loads the image unless it is "no", and only while the context is usable by Glide. The
         * "image" field must be present, since equals is called on it.
         */
        void setUserData(String user_ID) {
            Object rating = itemView.getTag();
            if (firebaseAuth != null) {
                firestore.collection("user")
                        .document(user_ID)
                        .get()
                        .addOnCompleteListener(task -> {
                            // Nothing is written once the row has been rebound to another rating.
                            if (task.isSuccessful() && itemView.getTag() == rating) {
                                DocumentSnapshot doc = task.getResult();
                                if (doc.exists()) {
                                    String name = doc.getString("name");
                                    String image = doc.getString("image");
                                    userName.setText(name);

                                    if (!image.equals("no")) {
                                        if (Glide_Error.isValidContextForGlide(context)) {
                                            Glide.with(context).load(image).into(userImage);
                                        }
                                    }
                                }
                            }
                        });
            }
        }

        /**
         * Shown relative to now at minute resolution, e.g. "3 minutes ago".
         */
        void setTime(long time) {
            timeRating.setText(DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
        }

        void setMsg(String msg) {
            msgRating.setText(msg);
        }

        void setRatingBar(float rate) {
            ratingBar.setRating(rate);
        }

        void setUser(String user) {
            userName.setText(user);
        }
    }
}
