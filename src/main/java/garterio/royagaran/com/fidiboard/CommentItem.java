/*
 * Inflates one comment row and fills it from a Comment: a display name, short initials text over a
 * round holder, a holder colour taken from the username, the date and the body. The constructor
 * inflates the layout once and caches the child views. load can then be called again to refill
 * that same root view.
 */
package garterio.royagaran.com.fidiboard;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import garterio.royagaran.com.R;

import java.util.Locale;

public class CommentItem {

    private View mRoot;
    private TextView mImage;
    private View mImageHolder;
    private TextView mName;
    private TextView mDate;
    private TextView mContent;

    public CommentItem(LayoutInflater inflater, ViewGroup parent, Context context) {
        mRoot = inflater.inflate(R.layout.item_comment, parent, false);
        mImage = (TextView) mRoot.findViewById(R.id.text_image);
        mImageHolder = mRoot.findViewById(R.id.holder_image);
        mName = (TextView) mRoot.findViewById(R.id.text_name);
        mDate = (TextView) mRoot.findViewById(R.id.text_date);
        mContent = (TextView) mRoot.findViewById(R.id.text_content);
    }

    /**
     * Both names present gives "Ali Reza" and initials "A R". With only one name, that name is
     * shown and its first two letters become the initials, e.g. "Sara" gives "S a", shown as "S
     * A". With neither name, the username is used, or "USERNAME" if it is null.
     */
    public View load(Comment c) {
        String firstName = c.getFirstName();
        String lastName = c.getLastName();
        String nameHolder = null;
        String imageHolder = null;
        if (isProper(firstName) && isProper(lastName)) {
            nameHolder = firstName + " " + lastName;
            imageHolder = firstName.charAt(0) + " " + lastName.charAt(0);
        } else {
            if (isProper(firstName)) {
                nameHolder = firstName;
                if (firstName.length() > 1)
                    imageHolder = firstName.charAt(0) + " " + firstName.charAt(1);
                else
                    imageHolder = firstName.substring(0, 1);
            }
            if (isProper(lastName)) {
                nameHolder = lastName;
                if (lastName.length() > 1)
                    imageHolder = lastName.charAt(0) + " " + lastName.charAt(1);
                else
                    imageHolder = lastName.substring(0, 1);
            }
            if (nameHolder == null) {
                nameHolder = c.getUsername();
                nameHolder = nameHolder == null ? "USERNAME" : nameHolder;
                if (nameHolder.length() > 1)
                    imageHolder = nameHolder.charAt(0) + " " + nameHolder.charAt(1);
                else
                    imageHolder = nameHolder.substring(0, 1);
            }
        }


        // Locale.US keeps the upper-casing the same on every device locale, for example avoiding
        // the Turkish dotted and dotless i.
        mImage.setText(imageHolder.toUpperCase(Locale.US));
        // The holder's background is tinted with the colour PostItem.colorFromString returns for
        // the username. SRC mode draws that colour in place of the drawable's own colour.
        mImageHolder.getBackground().setColorFilter(PostItem.colorFromString(c.getUsername()),
                PorterDuff.Mode.SRC);
        mName.setText(nameHolder);
        mDate.setText(c.getDate());
        mContent.setText(c.getBody());

        return mRoot;
    }

    /**
     * Null and empty strings both count as a missing name.
     */
    private boolean isProper(String s) {
        return (s != null) && (s.length() != 0);
    }
}
