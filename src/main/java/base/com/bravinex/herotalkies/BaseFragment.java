/*
 * An empty support-library Fragment subclass with only a public constructor.
 */
package base.com.bravinex.herotalkies;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment{


    public BaseFragment(){

    }


}
