/*
 * Builds the launcher list from the activity_000_classes array, labelling each row with the label
 * the package manager reports for that activity. A tap starts the activity of that row by class
 * name through ActivityLauncher. Rows keep the array's order, so a list position indexes
 * classNames directly.
 */
package landator.front.doors;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher screen ("activity 000"): lists the galleries by their labels and opens the chosen
 * one.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private String[] classNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field so that onItemClick can map a row position back to its class name.
        classNames = getResources().getStringArray(R.array.activity_000_classes);
        final PackageManager packageManager = getPackageManager();
        final String[] labels = new String[classNames.length];
        for (int i = 0; i < classNames.length; i++) {
            try {
                labels[i] = packageManager.getActivityInfo(new ComponentName(this, classNames[i]), 0)
                        .loadLabel(packageManager).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // A class the package manager cannot find stops the screen from being created,
                // instead of listing a row that cannot open.
                throw new IllegalStateException("Not in the manifest: " + classNames[i], e);
            }
        }
        final ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActivityLauncher.start(this, new Intent().setClassName(this, classNames[position]));
    }
}
