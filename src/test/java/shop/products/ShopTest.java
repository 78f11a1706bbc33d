package shop.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.radiotown.fi.AppTest;
import com.radiotown.fi.HolderActivity;
import com.radiotown.fi.R;

import org.junit.Test;

public class ShopTest extends AppTest {

    @Test
    public void homeShowsRowsAndProducts() {
        HolderActivity activity = open("Shop");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 12);
        assertTrue(list.getAdapter().getItemCount() > 12);
    }
}
