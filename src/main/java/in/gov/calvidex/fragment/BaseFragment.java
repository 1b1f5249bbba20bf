package in.gov.calvidex.fragment;

import androidx.fragment.app.Fragment;

/**
 * Base of the home screen's tab fragments.
 */
public class BaseFragment extends Fragment {
}
