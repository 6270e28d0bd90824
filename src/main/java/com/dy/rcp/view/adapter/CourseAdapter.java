/*
 * Binds a list of Course records to list rows, one inflated item_course_list row per course. The
 * caller supplies the list through changeCourseList, getCount reads its size, and getView fills
 * each row from the course at that position. Recycled rows reuse a ViewHolder stored as the row's
 * tag. Each image comes from the first comma-separated entry of the course's image string, with a
 * placeholder drawable when there is none.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dy.rcp.bean.Course;
import com.dy.rcp.util.ImageTools;
import com.dy.rcpsdk.R;

import java.util.ArrayList;

import org.cny.awf.view.ImageView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CourseAdapter extends BaseAdapter {
    protected static final Logger L = LoggerFactory.getLogger(CourseAdapter.class);
    
    private LayoutInflater inflater;
    /**
     * Starts empty so getCount is 0 before changeCourseList is called; after that it is the
     * caller's own list object.
     */
    private ArrayList<Course> courseList = new ArrayList<Course>();
    private Context context;

    public CourseAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    /**
     * Only swaps the list reference; nothing here calls notifyDataSetChanged, so the caller must
     * do that for visible rows to change.
     */
    public void changeCourseList(ArrayList<Course> newCourseList) {
        this.courseList = newCourseList;
    }
    
    /**
     * Instance field reassigned in every getView call; it only carries the holder of the row being
     * bound.
     */
    private ViewHolder viewHolder;
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its child views looked up once; recycled rows get the same
        // holder back from their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_course_list, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.courseImage = (ImageView) convertView.findViewById(R.id.course_image);
            viewHolder.courseTitle = (TextView) convertView.findViewById(R.id.course_title);
            viewHolder.courseTeacher = (TextView) convertView.findViewById(R.id.course_teacher);
            viewHolder.courseHot  = (RatingBar) convertView.findViewById(R.id.course_hot);
            viewHolder.onlinePeople = (TextView) convertView.findViewById(R.id.onlinePeople);
            viewHolder.courseSource = (TextView) convertView.findViewById(R.id.course_source);
            viewHolder.coursePrice = (TextView) convertView.findViewById(R.id.course_price);
            convertView.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        Course course = courseList.get(position);
        // Takes the first comma-separated image: "a.jpg,b.jpg" gives "a.jpg". An empty string
        // splits to one empty entry and so falls through to the placeholder below, as does a null
        // getImgs.
        String imagePath = "";
        if (course.getImgs() != null && course.getImgs().split(",") != null) {
            imagePath = course.getImgs().split(",")[0];
        }
        
        if (!imagePath.equals(""))
        {
            viewHolder.courseImage.setUrl(ImageTools.TableListImageSize(imagePath));
        }else{
            viewHolder.courseImage.setImageResource(R.drawable.bg_pic_loading);
        }
        
        viewHolder.courseTitle.setText(course.getName());
        viewHolder.courseTeacher.setText(course.getUserName());
        viewHolder.courseHot.setRating(course.getScore());
        viewHolder.onlinePeople.setText(Integer.toString(course.getJoinCnt()));
        viewHolder.courseSource.setVisibility(View.GONE); // 课程来源
        // A total price of 0 shows the 免费 label; any other value is shown after the "Y:" prefix.
        viewHolder.coursePrice.setText((course.getTotalPrice() == 0) ? "免费" : "Y:"+course.getTotalPrice());
        
        return convertView;
    }
    
    @Override
    public int getCount() {
        return courseList.size();
    }

    class ViewHolder {
        ImageView courseImage;
        TextView courseTitle;
        TextView courseTeacher;
        RatingBar courseHot;
        TextView onlinePeople;
        TextView courseSource;
        TextView coursePrice;
    }
    

    /**
     * Returns the position itself rather than a Course; a caller needing the record must index the
     * list it passed in.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
