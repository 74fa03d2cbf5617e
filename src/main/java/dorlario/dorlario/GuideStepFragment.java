package dorlario.dorlario;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.PairingInfo;

/**
 * The fragment that displays a step of the pairing procedure with its images in a grid.
 */
public class GuideStepFragment extends android.support.v4.app.Fragment {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Set only when the host activity implements DeviceWizard; both buttons call into it.
     */
    private DeviceWizard listener;

    private TextView titleView;
    private TextView descriptionView;
    private TextView commentView;
    private ContentLoadingProgressBar progressBar;
    private GridLayout imageGrid;
    private Button previousButton;
    private Button nextButton;
    private HorizontalScrollView scroller;
    private boolean automatic;

    /**
     * Required empty public constructor.
     */
    public GuideStepFragment() {
    }

    /**
     * Creates a new instance of this fragment with parameters appropriate to the step.
     *
     * @param index       the step ID.
     * @param step        the step details as an {@link PairingInfo} object.
     * @param automatic   whether the procedure is in automatic pairing mode
     * @return the created fragment.
     */
    public static GuideStepFragment newInstance(int index, PairingInfo step, boolean automatic) {
        GuideStepFragment fragment = new GuideStepFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);

        args.putString("title", step.getTitle());
        args.putString("description", step.getText());
        args.putString("comment", step.getBaseText());

        args.putBoolean("ARG_IS_AUTOMATIC", automatic);
        // The cast requires getIllustrations() to return an ArrayList at runtime; any other List
        // type throws ClassCastException here.
        args.putStringArrayList("image", (ArrayList<String>) step.getIllustrations());

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater           the {@link LayoutInflater} that can be used to 'inflate' the
     *                           view to display.
     * @param container          If non-null, this is the parent view that the fragment's UI
     *                           should be attached to. The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous
     *                           saved state as given here.
     * @return return the view for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_wizard_guide_step, container, false);
        scroller = (HorizontalScrollView) view.findViewById(R.id.scroller);
        // These keys mirror the ones written in newInstance; renaming one side alone loses the
        // value.
        int index = getArguments().getInt("index");
        automatic = getArguments().getBoolean("ARG_IS_AUTOMATIC");

        // Retrieve and set the views
        titleView = (TextView) view.findViewById(R.id.title);
        descriptionView = (TextView) view.findViewById(R.id.description);
        commentView = (TextView) view.findViewById(R.id.comment);
        previousButton = (Button) view.findViewById(R.id.btnPrevious);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons pass this fragment's own step index; the listener decides which
                // step that leads to.
                listener.onPreviousStep(index);
            }
        });

        nextButton = (Button) view.findViewById(R.id.btnNext);
        // In automatic mode the user cannot advance by hand, so only the progress bar shows;
        // manual mode shows the button and hides the bar.
        nextButton.setVisibility(automatic ? View.GONE : View.VISIBLE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNextStep(index);
            }
        });
        progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(automatic ? View.VISIBLE : View.GONE);
        progressBar.show();

        imageGrid = (GridLayout) view.findViewById(R.id.images);

        // Add images
        for (String base64Image : getArguments().getStringArrayList("image")) {
            // With a null parent the inflater ignores the layout_* attributes on the item's root
            // view, so the grid's default cell parameters apply.
            View imageView = getLayoutInflater().inflate(R.layout.device_guide_step_image, null);

            // Base64.decode throws IllegalArgumentException on malformed input, which aborts
            // building the whole view.
            byte[] imageAsBytes = Base64.decode(base64Image, Base64.DEFAULT);
            // Returns null for bytes that are not a decodable image; the cell is then added with
            // no picture.
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);

            ((ImageView) imageView.findViewById(R.id.image)).setImageBitmap(bitmap);
            imageGrid.addView(imageView);
        }

        // Set the text in the fragment
        titleView.setText(getArguments().getString("title"));
        descriptionView.setText(getArguments().getString("description"));
        commentView.setText(getArguments().getString("comment"));

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (DeviceWizard) activity;

        } catch (ClassCastException e) {
            // Rethrown with the activity's name so that a wrong host fails at attach time, not at
            // the first click.
            throw new ClassCastException(activity.toString()
                    + " must implement DeviceWizard");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
