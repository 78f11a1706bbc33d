/*
 * Lists the account's orders with OrderAdapter's rows and no tap listener. It fills the shared
 * message view that StateAdapter shows in state 2 with a title, a text and up to two buttons.
 */
package ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.radiotown.fi.R;

import java.util.List;

import util2.Paging;

/**
 * The account's orders under a header, or in state 2 a message with up to two actions.
 */
public class AccountAdapter extends OrderAdapter {

    public AccountAdapter(Context context, List items, Paging.PagingListener listener) {
        super(context, items, listener, null);
    }

    public void setMessage(String title, String text) {
        ((TextView) messageView.findViewById(R.id.title)).setText(title);
        ((TextView) messageView.findViewById(R.id.text)).setText(text);
    }

    public void setPrimaryAction(String label, View.OnClickListener action) {
        setAction(R.id.primary, label, action);
    }

    public void setSecondaryAction(String label, View.OnClickListener action) {
        setAction(R.id.secondary, label, action);
    }

    /**
     * Nothing here hides a button, so an action set once stays visible; a later call replaces its
     * label and listener.
     */
    private void setAction(int id, String label, View.OnClickListener action) {
        Button button = messageView.findViewById(id);
        button.setText(label);
        button.setOnClickListener(action);
        button.setVisibility(View.VISIBLE);
    }
}
