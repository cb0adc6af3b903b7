/*
 * Turns a list of Comment models into list rows. Each row shows the avatar, full name, a
 * reformatted creation time, the comment text and, when present, the answer block. Rows are
 * recycled, so every field is set on each call, including the answer container's visibility.
 */
package pelrevo.smartlife.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.model.Comment;
import pelrevo.smartlife.app.utils.ViewUtils;

public class AdapterComment extends BaseAdapter {

    private List<Comment> comments;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Parses the server's time text, where kk is the 1 to 24 hour field. clientSide then prints
     * day, short month name in the default locale, year and time.
     */
    SimpleDateFormat serverSide = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
    SimpleDateFormat clientSide = new SimpleDateFormat("dd MMM yyyy kk:mm");

    public AdapterComment(Context context, List<Comment> comments) {
        this.context = context;
        this.comments = comments;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Comment getItem(int i) {
        return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so the list cannot tell items apart by id.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null)
            view = inflater.inflate(R.layout.item_comment, null, false);

        ImageView photo = (ImageView) view.findViewById(R.id.imageview_photo);
        TextView name = (TextView) view.findViewById(R.id.textview_name);
        TextView date = (TextView) view.findViewById(R.id.textview_date);
        TextView comment = (TextView) view.findViewById(R.id.textview_comment);
        LinearLayout answerCont = (LinearLayout) view.findViewById(R.id.container_answer);
        TextView answer = (TextView) view.findViewById(R.id.textview_answer);

        // An empty avatar URL falls back to the local profile icon, which also replaces any image
        // left in a recycled row.
        if (!getItem(i).getAvatar_url().isEmpty())
            Glide.with(context).load(getItem(i).getAvatar_url()).into(photo);
        else photo.setImageResource(R.drawable.icon_profile);

        ViewUtils.setTextToView(name, getItem(i).getFirst_name()+" "+getItem(i).getLast_name());

        try {
            // Text that doesn't match the server pattern leaves the date blank instead of failing
            // the row.
            ViewUtils.setTextToView(date, clientSide.format(serverSide.parse(getItem(i).getCreated_at())));
        } catch (ParseException e) {
            ViewUtils.setTextToView(date, "");
            e.printStackTrace();
        }

        ViewUtils.setTextToView(comment, getItem(i).getText());

        // Null or empty answers hide the container with GONE so it takes no space. The visible
        // branch is needed too, because a recycled row may have hidden it.
        if(getItem(i).getAnswer()!=null && !getItem(i).getAnswer().isEmpty()){
            ViewUtils.changeVisibilityIfNeeded(answerCont, View.VISIBLE);
            answer.setText(getItem(i).getAnswer());
        }else ViewUtils.changeVisibilityIfNeeded(answerCont, View.GONE);

        return view;
    }
}
