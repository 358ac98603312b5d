/*
 * Fills the profile screen with the stored user name and a role label chosen from the stored role
 * type. onCreateView inflates the layout before initUserInfo looks up views in rootView, so that
 * order is needed.
 */
package app.energy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.PrefsUtils;

public class MineFragment extends BaseFragment implements View.OnClickListener
{

	private View rootView;
	private TextView headName;
	private TextView headTel;
	
	
	
	private TextView userName;
	private TextView sex;
	private TextView email;
	private TextView dept;
	private TextView role;
	private TextView tel;
	private TextView carCode;

	
	private void initUserInfo() {
		
		headName = (TextView) rootView.findViewById(R.id.tv_user_headname);
		headTel = (TextView) rootView.findViewById(R.id.tv_user_headtell);
		
		userName = (TextView) rootView.findViewById(R.id.tv_user_name);
		sex = (TextView) rootView.findViewById(R.id.tv_user_sex);
		email = (TextView) rootView.findViewById(R.id.tv_email);
		dept = (TextView) rootView.findViewById(R.id.tv_user_dept);
		role = (TextView) rootView.findViewById(R.id.tv_user_role);
		tel = (TextView) rootView.findViewById(R.id.tv_user_tel);
		carCode = (TextView) rootView.findViewById(R.id.tv_user_carcode);
		
		String userNamePrefs = PrefsUtils.getString(getActivity(), "user_name");
		
		// The same stored name fills both the header and the detail row.
		headName.setText(userNamePrefs);
		userName.setText(userNamePrefs);
		
		String roleTypePrefs = PrefsUtils.getString(getActivity(), "roleType");
		
		// Each of the three known role types maps to a fixed Chinese label; any other value leaves
		// the role view with its layout text.
		if ("AgencyUser".equals(roleTypePrefs)) {
			role.setText("办事处员工");
		} else if ("UnicomUser".equals(roleTypePrefs)) {
			role.setText("代维员工");
		} else if("SystemAdmin".equals(roleTypePrefs)) {
			role.setText("超级管理员");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_mine, null);
		initUserInfo();
		return rootView;
	}

	@Override
	public void onClick(View v)
	{
		// Clicks are handed unchanged to the BaseFragment handler.
		super.onClick(v);
	}
	


}
