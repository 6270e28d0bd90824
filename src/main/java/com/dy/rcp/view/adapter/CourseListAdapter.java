/*
 * Binds course search results to list rows, showing each title with the search key highlighted,
 * plus the guide's name, join count, price and first image. changeCourseList swaps in the results
 * and also fills the static URLS array with each result's first image URL. setKey supplies the
 * search key. getView reads the key on every bind through Tools.highLightString, so it should be
 * set before rows are drawn.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dy.rcp.bean.CourseSearchResult;
import com.dy.rcp.util.ImageTools;
import com.dy.rcp.util.Tools;
import com.dy.rcpsdk.R;

import java.util.ArrayList;

import org.cny.awf.view.ImageView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CourseListAdapter extends BaseAdapter {
    protected static final Logger L = LoggerFactory.getLogger(CourseAdapter.class);
    
    private LayoutInflater inflater;
    private ArrayList<CourseSearchResult> courseList = new ArrayList<CourseSearchResult>();
    private Context context;
    /**
     * Static and rebuilt on each changeCourseList, so it reflects the most recent call on any
     * instance; entries stay null for results without images.
     */
    public static String[] URLS;
    private String key;
    /**
     * Built afresh for the row in each getView call and used only within that call.
     */
    private SpannableStringBuilder textBuilder;
    private int mStart;
    private int mEnd;
    private boolean mFirstIn;
    
    public CourseListAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public void changeCourseList(ArrayList<CourseSearchResult> newCourseList) {
        this.courseList = newCourseList;
        // Index i matches position i of the list, so URLS[i] is the first image of the row at
        // position i.
        URLS = new String[this.courseList.size()];
        for(int i = 0;i<newCourseList.size();i++){
            if (newCourseList.get(i).getImgs().size() != 0)
            {
                URLS[i] = newCourseList.get(i).getImgs().get(0);
            }
        }
    }
    
    private ViewHolder viewHolder;
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_course_item_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.layout_course_item_image);
            viewHolder.title = (TextView) convertView.findViewById(R.id.layout_course_item_name);
            viewHolder.hot  = (RatingBar) convertView.findViewById(R.id.layout_course_item_hot);
            viewHolder.peopleNum = (TextView) convertView.findViewById(R.id.layout_course_item_peoplenum);
            viewHolder.teacher = (TextView) convertView.findViewById(R.id.layout_course_item_teacher);
            viewHolder.price = (TextView) convertView.findViewById(R.id.layout_course_item_price);
            // The highlighted title is computed in both branches, from the row's own title and the
            // current key.
            textBuilder =Tools.highLightString(courseList.get(position).getTitle(), getKey());
            convertView.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder) convertView.getTag();
            textBuilder =Tools.highLightString(courseList.get(position).getTitle(), getKey());
        }
        
        CourseSearchResult course = courseList.get(position);
        String imagePath = "";
        if (course.getImgs() != null && course.getImgs().size() != 0) {
            imagePath = course.getImgs().get(0);
        }
        
        if (!imagePath.equals(""))
        {
            
            String url = course.getImgs().get(0);
            // The view's tag carries the raw first URL, while setUrl gets the sized form from
            // ImageTools.TableListImageSize.
            viewHolder.image.setTag(url);
            viewHolder.image.setUrl(ImageTools.TableListImageSize(imagePath));
        }
        else {
            // Every row calls setUrl, with null when the result has no image, so a recycled view
            // always receives this row's value.
            viewHolder.image.setUrl(null);
        }
        viewHolder.title.setText(textBuilder);
        viewHolder.teacher.setText(course.getGuideName());
        // The rating is fixed at 0 for search results.
        viewHolder.hot.setRating(0);
        viewHolder.peopleNum.setText(Integer.toString(course.getJoined()));
        // The free label is chosen when getMinPrice is 0; otherwise the text is ￥ followed by
        // getPrice.
        viewHolder.price.setText((course.getMinPrice() == 0) ? "免费" : "￥"+course.getPrice());
        
        return convertView;
    }

    public String getKey()
    {
        return key;
    }

    /**
     * A new key only affects rows bound afterwards; rows already drawn keep their old highlight
     * until the list is refreshed.
     */
    public void setKey(String key)
    {
        this.key = key;
    }

    class ViewHolder {
        ImageView image;
        TextView title;
        TextView teacher;
        RatingBar hot;
        TextView peopleNum;
        TextView price;
        
    }
    
    @Override
    public int getCount() {
        return courseList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
