/*
 * Pull-to-refresh and pull-to-load container. Its children must be, in order, a header, a content
 * view implementing Pullable, and a footer. dispatchTouchEvent turns drags made while the content
 * is at its top or bottom into pullDownY or pullUpY. It adds more damping as the drag grows, and
 * onLayout shifts all three children by the sum. States are 0 idle, 1 release to refresh, 2
 * refreshing, 3 release to load and 4 loading. On release the listener is called, and RefreshTimer
 * posts a message every 5 ms to updateHandler, which springs the offset back. After loading, the
 * caller must call refreshFinished, which shows the result for one second and then scrolls back to
 * zero.
 */
package com.zalritor.ui.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.monitor.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义下拉刷新控件，用于自定义模块
 */
public class PullToRefreshLayout extends RelativeLayout
{
	/**
	 * 当前状态
	 */
	private int state = 0;

	/**
	 * 正在刷新图标
	 */
	private View refreshingIcon;

	/**
	 * 下拉刷新状态图标
	 */
	private View stateIcon;

	/**
	 * 上拉加载 箭头图标
	 */
	private View pullUpIcon;

	/**
	 * 下拉刷新状态提示文本
	 */
	private TextView stateText;

	/**
	 * 上拉加载状态提示文本
	 */
	private TextView loadStateText;

	/**
	 * 反向动画，用于箭头旋转动画
	 */
	private RotateAnimation reverseAnim;

	/**
	 * 旋转动画，用于刷新中和加载中图标
	 */
	private RotateAnimation rotatingAnim;

	/**
	 * 箭头图标
	 */
	private View pullIcon;

	/**
	 * 加载状态图标
	 */
	private View loadStateIcon;

	/**
	 * 下拉刷新Y（垂直）移动位移
	 */
	public float pullDownY = 0;

	/**
	 * 上拉加载Y（垂直）移动位移
	 */
	private float pullUpY = 0;

	/**
	 * 释放刷新松手所需Y移动位移
	 */
	private float pullDownThreshold = 200;

	/**
	 * 释放加载松手所需Y移动位移
	 */
	private float pullUpThreshold = 200;

	/**
	 * 增速
	 */
	public float moveSpeed = 8;

	/**
	 * 自动回弹计时器
	 */
	private RefreshTimer timer;

	/**
	 * 下拉刷新事件监听器
	 */
	private OnRefreshListener listener;

	/**
	 * 是否已初始化子布局
	 */
	private boolean initialized = false;

	/**
	 * 标记不会释放刷新，始终拖动位置，直到刷新状态完成
	 */
	private boolean holdPosition = false;

	/**
	 * 拉动阻尼，达到越拉动越困难的效果
	 */
	private float damping = 2;

	/**
	 * 触摸状态，用于描述新的触摸事件是否响应
	 */
	private int touchState;

	/**
	 * 是否能下拉刷新
	 */
	private boolean canPullDown = true;

	/**
	 * 是否能上拉加载
	 */
	private boolean canPullUp = true;

	/**
	 * 加载中图标
	 */
	private View loadingIcon;

	/**
	 * 上一次触摸点的Y坐标
	 */
	private float lastY;

	/**
	 * 按下时的触摸点
	 */
	private float initialY;

	/**
	 * 下拉刷新标题布局
	 */
	private View headerView;

	/**
	 * 列表区域
	 */
	private View contentView;

	/**
	 * 上拉加载区域
	 */
	private View footerView;

	/**
	 * 构造
	 * 
	 * @param context
	 * @param attrs
	 */
	public PullToRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Only the timer and animations are set up here; the child views are looked up on the
		// first onLayout.
		initAnimations(context);
	}

	/**
	 * 设定当前状态，并作出相应的UI变化
	 * 
	 * @param newState
	 */
	private void setState(int newState)
	{
		state = newState;

		// Each state changes only the views it names; the others keep what earlier states set.
		switch (state)
		{
		// Resets both header and footer to the idle arrow and the pull prompts.
		case 0:
			// 初始状态
			stateIcon.setVisibility(View.GONE);
			stateText.setText(R.string.pull_to_refresh);
			pullIcon.clearAnimation();
			pullIcon.setVisibility(View.VISIBLE);
			loadingIcon.setVisibility(View.GONE);

			loadStateIcon.setVisibility(View.GONE);
			loadStateText.setText(R.string.pullup_to_load);
			pullUpIcon.clearAnimation();
			pullUpIcon.setVisibility(View.VISIBLE);
			break;

		// The arrow flips with reverseAnim once the pull passes the threshold.
		case 1:
			// 松手将刷新数据
			stateText.setText(R.string.release_to_refresh);
			pullIcon.startAnimation(reverseAnim);
			break;

		// The arrow is hidden and the spinner started while the refresh listener works.
		case 2:
			// 正在刷新中
			pullIcon.clearAnimation();
			refreshingIcon.setVisibility(View.VISIBLE);
			pullIcon.setVisibility(View.INVISIBLE);
			refreshingIcon.startAnimation(rotatingAnim);
			stateText.setText(R.string.refreshing);
			break;

		// The load arrow flips; both spinners are hidden.
		case 3:
			// 松手将加载
			loadingIcon.setVisibility(View.GONE);
			refreshingIcon.setVisibility(View.GONE);
			loadStateText.setText(R.string.release_to_load);
			pullUpIcon.startAnimation(reverseAnim);
			break;

		case 4:
			// 正在加载
			pullUpIcon.clearAnimation();
			loadingIcon.setVisibility(View.VISIBLE);
			pullUpIcon.setVisibility(View.INVISIBLE);
			loadingIcon.startAnimation(rotatingAnim);
			loadStateText.setText(R.string.loading);
			break;
		// Other values, such as 5 from refreshFinished, only store the state; on the spring-back
		// the handler then sees neither 2 nor 4 and returns to 0 when the offset reaches zero.
		default:
			break;
		}
	}

	/**
	 * 获取头部和底部布局中的控件
	 */
	private void findViews()
	{
		// 获取顶部刷新状态栏相关控件
		pullIcon = headerView.findViewById(R.id.pull_icon);
		// The header and footer layouts must contain these IDs, and the state and load-state ones
		// must be TextViews.
		stateText = (TextView) headerView.findViewById(R.id.state_tv);
		refreshingIcon = headerView.findViewById(R.id.refreshing_icon);
		stateIcon = headerView.findViewById(R.id.state_iv);

		// 获取底部加载状态栏相关控件
		pullUpIcon = footerView.findViewById(R.id.pullup_icon);
		loadStateText = (TextView) footerView.findViewById(R.id.loadstate_tv);
		loadingIcon = footerView.findViewById(R.id.loading_icon);
		loadingIcon.setVisibility(View.GONE); // 初始不显示加载中动画
		loadStateIcon = footerView.findViewById(R.id.loadstate_iv);
	}

	/**
	 * 初始化动画
	 * 
	 * @param context
	 */
	private void initAnimations(Context context)
	{
		// 计时器创建
		timer = new RefreshTimer(updateHandler);

		// 从xml中加载动画
		reverseAnim = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.reverse_anim);
		rotatingAnim = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotating);

		// A linear interpolator gives both rotations a constant speed.
		LinearInterpolator lir = new LinearInterpolator();
		reverseAnim.setInterpolator(lir);
		rotatingAnim.setInterpolator(lir);
	}

	/**
	 * 所有标记位重置
	 */
	private void resetFlags()
	{
		// Called on each new press, and on any move where neither edge allows a pull.
		canPullDown = true;
		canPullUp = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.ViewGroup#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// The masked action is needed to see ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		final int action = ev.getActionMasked();
		switch (action)
		{
		// 当手指按下的时候
		case MotionEvent.ACTION_DOWN:
			// A new press cancels any spring-back in progress, so the finger takes over the
			// current offset.
			initialY = ev.getY();
			lastY = initialY;
			// 计时器复位
			timer.cancel();
			touchState = 0;

			resetFlags();
			break;

		// When a second finger goes down or up, touchState becomes -1; the next move then only
		// resyncs lastY instead of adding the jump between fingers.
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_DOWN:
			// 触摸状态复位
			touchState = -1;
			break;

		// 当手指移动的时候
		case MotionEvent.ACTION_MOVE:
			if (touchState == 0)
			{
				// 如果布局滚动到了顶部，则允许继续下拉
				if (((Pullable) contentView).isAtTop() && canPullDown && state != 4)
				{
					// (ev.getY() - lastY) / damping表示瞬间移动的增量
					pullDownY = pullDownY + ((ev.getY() - lastY) / damping);

					// 下拉位移最小不能小于0
					if (pullDownY < 0)
					{
						// Pushing back past zero ends the pull-down and lets the same drag turn
						// into a pull-up.
						pullDownY = 0;

						canPullDown = false;
						canPullUp = true;
					}

					// 下拉位移最大为组件高度
					if (pullDownY > getMeasuredHeight())
					{
						// The offset is capped at the layout height, which also keeps the tangent
						// in the damping formula finite.
						pullDownY = getMeasuredHeight();
					}

					// Dragging while refreshing sets holdPosition, so the handler will not stop at
					// the threshold unless the release happens beyond it.
					if (this.state == 2)
					{
						// 正在刷新的时候触摸移动，不允许自动返回时重置Y值
						holdPosition = true;
					}
				}
				// 如果布局滚动到了底部，则允许继续上拉
				else if (((Pullable) contentView).isAtBottom() && canPullUp && state != 2)
				{
					// 计算移动的增量（注意：上拉是负值）
					pullUpY = pullUpY + ((ev.getY() - lastY) / damping);
					// 上拉的位移上限
					if (pullUpY > 0)
					{
						// Pulling back past zero ends the pull-up and allows a pull-down again.
						pullUpY = 0;
						canPullDown = true;
						canPullUp = false;
					}
					// 上拉位移最大为组件高度
					if (pullUpY < -getMeasuredHeight())
					{
						pullUpY = -getMeasuredHeight();
					}
					if (this.state == 4)
					{
						holdPosition = true;
					}
				}
				else
				{
					// Outside both edges, both directions are allowed again for the next move.
					resetFlags();
				}
			}
			// 多点触控之后，本次移动不计算位移
			else
			{
				touchState = 0;
			}

			// Updated on every move, counted or not, so each delta is measured from the previous
			// event.
			lastY = ev.getY();

			// damping = 2 + 2·tan(π/2 · offset / height); an offset of 0 gives 2, and half the
			// height gives tan(π/4) = 1, so damping is 4. Pulling gets steadily harder toward the
			// full height.
			damping = (float) (Math.tan(1.5707963267948966 / getMeasuredHeight()
					* (pullDownY + Math.abs(pullUpY))) * 2 + 2);

			// 改变位移后，对显示内容做相应更新
			requestLayout();

			// 状态调整
			// 下拉时状态调整
			if (pullDownY <= pullDownThreshold && state == 1)
			{
				// Moving back under a threshold returns the prompt to idle; passing it arms the
				// release action.
				setState(0);
			}
			if (pullDownY >= pullDownThreshold && state == 0)
			{
				setState(1);
			}

			// 上拉时状态调整
			if (-pullUpY <= pullUpThreshold && state == 3)
			{
				setState(0);
			}
			if (-pullUpY >= pullUpThreshold && state == 0)
			{
				setState(3);
			}

			// Past 8 pixels of offset the event is sent to the children as a cancel, so a drag
			// does not end in a click or long press.
			if (pullDownY + Math.abs(pullUpY) > 8)
			{
				// 防止下拉过程中误触发长按事件和点击事件
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		// 当手指松开的时候
		case MotionEvent.ACTION_UP:
			// A release beyond the threshold clears holdPosition, so the handler stops the
			// spring-back at the threshold again; a release below it keeps any hold, and the
			// offset goes all the way back to zero.
			if (pullDownY > pullDownThreshold || -pullUpY > pullUpThreshold)
			{
				// 超过阈值时松手，允许回弹到阈值位置
				holdPosition = false;
			}
			// Only the armed states 1 and 3 start work; a release in any other state just springs
			// back.
			if (state == 1)
			{
				// 松开，处于刷新状态
				setState(2);
				if (listener != null)
				{
					listener.onRefresh(this);
				}
			}
			else if (state == 3)
			{
				setState(4);
				if (listener != null)
				{
					listener.onLoadMore(this);
				}
			}
			// 开始自动回弹
			startAutoScroll();
			break;
		case MotionEvent.ACTION_CANCEL:
		default:
			break;
		}
		// 事件分发交给父类
		super.dispatchTouchEvent(ev);
		// The children always receive the (possibly cancelled) event, and returning true keeps the
		// whole gesture coming to this layout.
		return true;
	}

	/**
	 * 自动模拟手指滑动的task
	 */
	Handler updateHandler = new Handler()
	{
		// Runs once per timer message, on the thread that owns this handler.
		@Override
		public void handleMessage(Message msg)
		{
			// 更新增速，随着下拉距离越大，增速变大
			moveSpeed = (float) (8 + 5 * Math.tan(Math.PI / 2 / getMeasuredHeight()
					* (pullDownY + Math.abs(pullUpY))));
			if (!holdPosition)
			{
				// 正在刷新或加载时，回弹到阈值位置为止
				if (state == 2 && pullDownY <= pullDownThreshold)
				{
					// While refreshing, the spring-back ends once the offset reaches the header
					// height: it is set to the threshold and the timer is cancelled, so this is
					// the last tick.
					pullDownY = pullDownThreshold;
					timer.cancel();
				}
				else if (state == 4 && -pullUpY <= pullUpThreshold)
				{
					pullUpY = -pullUpThreshold;
					timer.cancel();
				}
			}

			// 回弹位移
			if (pullDownY > 0)
			{
				// Down-pull is handled first; the up-pull only moves once the down offset is zero.
				pullDownY -= moveSpeed;
			}
			else if (pullUpY < 0)
			{
				pullUpY += moveSpeed;
			}

			// 已完成回弹
			if (pullDownY < 0)
			{
				// An overshoot past zero ends the spring-back; state 2 or 4 is kept so a pending
				// refresh or load still shows.
				pullDownY = 0;
				pullIcon.clearAnimation();
				if (state == 2 || state == 4)
				{
					// 正在刷新或加载时保持当前状态
				}
				else
				{
					// 否则恢复初始状态
					setState(0);
				}
				// Without this cancel the timer would keep posting messages after the offset is
				// zero.
				timer.cancel();
			}
			// 已完成回弹
			if (pullUpY > 0)
			{
				pullUpY = 0;
				pullUpIcon.clearAnimation();
				if (state == 2 || state == 4)
				{
					// 正在刷新或加载时保持当前状态
				}
				else
				{
					// 否则恢复初始状态
					setState(0);
				}
				timer.cancel();

			}

			// 刷新布局,会自动调用onLayout
			requestLayout();
		}
	};

	/**
	 * 执行回滚运行
	 */
	private void startAutoScroll()
	{
		// 开始回滚
		timer.schedule(5);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		timer.release();
		super.onDetachedFromWindow();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Children are taken once by index, so they must be added as header, content, footer; the
		// thresholds come from the first child of each, so the header and footer must be
		// ViewGroups.
		if (!initialized)
		{
			// 获取下拉刷新标题布局
			headerView = getChildAt(0);
			// 获取列表内容区域
			contentView = getChildAt(1);
			// 底部上拉加载区域
			footerView = getChildAt(2);

			// 初始化完成
			initialized = true;
			// 填充顶部和底部布局中的各项组件
			findViews();

			// 获取下拉刷新组件大小
			pullDownThreshold = ((ViewGroup) headerView).getChildAt(0).getMeasuredHeight();

			// 获取上拉加载组件大小
			pullUpThreshold = ((ViewGroup) footerView).getChildAt(0).getMeasuredHeight();

		}

		// Everything is offset by pullDownY + pullUpY; e.g. pullDownY 120 puts the header bottom
		// and the content top at 120, with the footer directly below the content.
		headerView.layout(0, (int) (pullDownY + pullUpY) - headerView.getMeasuredHeight(),
				headerView.getMeasuredWidth(), (int) (pullDownY + pullUpY));
		contentView.layout(0, (int) (pullDownY + pullUpY), contentView.getMeasuredWidth(),
				(int) (pullDownY + pullUpY) + contentView.getMeasuredHeight());
		footerView.layout(
				0, 
				(int) (pullDownY + pullUpY) + contentView.getMeasuredHeight(), 
				footerView.getMeasuredWidth(),
				(int) (pullDownY + pullUpY) + contentView.getMeasuredHeight() + footerView.getMeasuredHeight());
	}

	/**
	 * 刷新数据加载完成，给与相应的UI变化支持
	 * 
	 * @param refreshResult 0为成功，其他为失败
	 */
	public void refreshFinished(int refreshResult)
	{
		// Used for both refresh and load results, so both spinners are stopped; the result is
		// always shown in the header.
		refreshingIcon.clearAnimation();
		refreshingIcon.setVisibility(View.GONE);

		loadingIcon.setVisibility(View.GONE);

		switch (refreshResult)
		{
		// 0 means success; any other value shows the failure icon and text.
		case 0:
			stateIcon.setVisibility(View.VISIBLE);
			stateText.setText(R.string.refresh_succeed);
			stateIcon.setBackgroundResource(R.drawable.refresh_succeed);
			break;
		case 1:
		default:
			stateIcon.setVisibility(View.VISIBLE);
			stateText.setText(R.string.refresh_fail);
			stateIcon.setBackgroundResource(R.drawable.refresh_failed);
			break;
		}

		// 刷新结果停留1秒
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// After one second state 5 is set, so the spring-back scrolls fully to zero and
				// then resets to idle.
				setState(5);
				startAutoScroll();
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * 自定义下拉刷新/上拉加载事件监听器
	 * 
	 */
	public interface OnRefreshListener
	{
		/**
		 * 松开上拉加载时调用
		 * 
		 * @param pullToRefreshLayout
		 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);

		/**
		 * 松开下拉刷新时调用
		 * 
		 * @param pullToRefreshLayout
		 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);
	}

	/**
	 * 对外方法，增加外部监听支持
	 * 
	 * @param listener
	 */
	public void setOnRefreshListener(OnRefreshListener listener)
	{
		// May be null; releases then only change state and spring back.
		this.listener = listener;
	}

	/**
	 * 内部计时器，用作释放后的自动回弹
	 * 
	 */
	class RefreshTimer
	{
		private Timer timer;
		private RefreshTask task;
		private Handler handler;

		/**
		 * One Timer thread per layout, created on the first schedule call and reused until the
		 * layout is detached.
		 */
		public RefreshTimer(Handler handler)
		{
			this.handler = handler;
		}

		/**
		 * Stops the Timer thread; the next schedule call starts a new one.
		 */
		private void release()
		{
			cancel();
			if (timer != null)
			{
				timer.cancel();
				timer = null;
			}
		}

		/**
		 * Stops only the current task; the Timer thread stays for the next schedule.
		 */
		public void cancel()
		{
			if (task != null)
			{
				task.cancel();
				task = null;
			}
		}

		/**
		 * Any running task is replaced, so at most one spring-back runs; it fires at once and then
		 * every period milliseconds.
		 */
		public void schedule(long period)
		{
			if (task != null)
			{
				task.cancel();
				task = null;
			}
			task = new RefreshTask(handler);
			if (timer == null)
			{
				timer = new Timer();
			}
			timer.schedule(task, 0, period);
		}

		class RefreshTask extends TimerTask
		{
			private Handler handler;

			public RefreshTask(Handler handler)
			{
				this.handler = handler;
			}

			@Override
			public void run()
			{
				// TimerTask runs on the Timer thread, so the layout and offset changes are posted
				// to the handler instead of being made here.
				handler.obtainMessage().sendToTarget();
			}
		}

	}

}
