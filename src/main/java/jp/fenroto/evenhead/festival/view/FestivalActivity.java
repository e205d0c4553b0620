/*
 * Shows a festival title and its list of events (Motion items), and drives a background
 * fetch-and-update flow around the app-wide DataMgr held by FestivalApp. On a fresh start, a
 * TermTask thread downloads and parses an XML document. A non-cancelable progress dialog fragment
 * then calls term(), which starts a ProgressTask built with the dialog, the run's state number,
 * the shared StateOfProgress, a main-looper Handler and an error runnable. TermEndHandler then
 * either fetches again, applies the info through UpdateTask, asks the user or displays the stored
 * data, while TermErrRunnable falls back to stored data or a retry dialog. Toolbar and list scroll
 * positions are carried across recreation in the saved-state Bundle.
 */
package jp.fenroto.evenhead.festival.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import jp.fenroto.evenhead.common.DeprecationClass;
import jp.fenroto.evenhead.common.ProgressDlg;
import jp.fenroto.evenhead.common.ProgressTask;
import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.festival.FestivalApp;
import jp.fenroto.evenhead.festival.R;
import jp.fenroto.evenhead.festival.data.DataMgr;
import jp.fenroto.evenhead.festival.data.Day;
import jp.fenroto.evenhead.festival.data.Motion;
import jp.fenroto.evenhead.festival.holder.FestivalInfo;

public class FestivalActivity
  extends FragmentActivity
  {
  // 定数
  private static final String KEY_TBAR_SCROLL_POS = "position of toolbar";
  /**
   * Bundle keys for the first visible row's index and that row's top offset in pixels, which are
   * the two arguments setSelectionFromTop needs to put the list back.
   */
  private static final String KEY_LV_POSITION = "list view position";
  private static final String KEY_LV_Y = "list view Y";

  // メンバー変数
  private HorizontalScrollView m_hsv_tbar;
  private TextView m_txt_title;
  private ListView m_lv_list;
  /**
   * Kept in the same order as the adapter rows built in showing(), so a tapped row index i maps to
   * m_motion_list.get(i); null until showing() has run.
   */
  private ArrayList<Motion> m_motion_list;
  /**
   * Last restored list position; onSaveInstanceState writes these back when the list has no
   * rendered row yet, so the position is not lost by a second recreation before data arrives.
   */
  private int m_lv_position;
  private int m_lv_y;
  /**
   * ProgressTask for the task in progress; set by term() or update(dialog,no), set to null by the
   * end and error callbacks, and stopped in onPause.
   */
  private ProgressTask m_progress_task;
  /**
   * Pending toolbar scroll restore; non-null from onCreate until TBarScroll.run executes, and read
   * first by onSaveInstanceState because the view may not have scrolled yet.
   */
  private TBarScroll m_run_tbar_scroll = null;
  /**
   * Exactly one of the two toolbar scrollers is non-null, chosen by orientation in onCreate; later
   * code branches on m_hsv_tbar being null.
   */
  private ScrollView m_sv_tbar;

  @Override
  public void onCreate(Bundle savedInstanceState)
    {
    super.onCreate(savedInstanceState);

    if(getIntent().getAction() == null)
      {
      finish();
      }

    setContentView(R.layout.main);

    // Portrait uses the horizontal toolbar scroller and landscape the vertical one, so the saved
    // scroll position is an x offset in one and a y offset in the other.
    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
      {
      //縦
      m_hsv_tbar = findViewById(R.id.hsv_tbar);
      m_sv_tbar = null;
      }
    else
      {
      // 横
      m_hsv_tbar = null;
      m_sv_tbar = findViewById(R.id.sv_tbar);
      }
    m_txt_title = findViewById(R.id.txt_title);
    m_lv_list = findViewById(R.id.lv_list);
    Button btn_version = findViewById(R.id.btn_version);
    Button btn_end = findViewById(R.id.btn_end);

    m_lv_list.setOnItemClickListener(new OnListClick());
    btn_version.setOnClickListener(new OnBtnVersion());
    btn_end.setOnClickListener(new OnBtnEnd());

    m_lv_position = 0;
    m_lv_y = 0;

    // A non-null update time means DataMgr already holds usable data, so it is shown at once
    // instead of waiting for the network result.
    if(((FestivalApp)getApplication()).getData().getUpdateTime() != null)
      {
      showing();
      }

    // Only a fresh start begins a fetch; on recreation the FragmentManager restores the progress
    // dialog fragment, whose onStart hooks up again using the state number kept in its arguments.
    if(savedInstanceState == null)
      {
      // 催事データを取得
      TermTask task = new TermTask();
      task.start();
      // The number from StateOfProgress.clear() ties the dialog to this run's progress entry.
      TermProgressDlgFragment.show(getSupportFragmentManager(),task.getStateNo());
      }
    else
      {
      // ツールバーのスクロール位置を復元
      m_run_tbar_scroll = new TBarScroll(savedInstanceState.getInt(KEY_TBAR_SCROLL_POS));
      if(m_hsv_tbar != null)
        {
        m_hsv_tbar.post(m_run_tbar_scroll);
        }
      else
        {
        m_sv_tbar.post(m_run_tbar_scroll);
        }
      }
    }

  @Override
  protected void onSaveInstanceState(Bundle outState)
    {
    super.onSaveInstanceState(outState);

    int pos;
    // While a restore is still pending, the saved value comes from it, because the view's own
    // scroll offset may not reflect it yet.
    if(m_run_tbar_scroll != null)
      {
      pos = m_run_tbar_scroll.m_pos;
      }
    else if(m_hsv_tbar != null)
      {
      pos = m_hsv_tbar.getScrollX();
      }
    else
      {
      pos = m_sv_tbar.getScrollY();
      }
    outState.putInt(KEY_TBAR_SCROLL_POS,pos);

    // With no adapter, no rows or no rendered first child, there is nothing to measure, so the
    // last restored values are saved again unchanged.
    if(m_lv_list == null || m_lv_list.getAdapter() == null ||  m_lv_list.getAdapter().isEmpty() || m_lv_list.getChildAt(0) == null)
      {
      outState.putInt(KEY_LV_POSITION,m_lv_position);
      outState.putInt(KEY_LV_Y,m_lv_y);
      }
    else
      {
      outState.putInt(KEY_LV_POSITION,m_lv_list.getFirstVisiblePosition());
      // The top of the first child is negative when that row is partly scrolled off; for example,
      // row 5 shifted up 20 pixels saves 5 and -20, and restoring with setSelectionFromTop(5,-20)
      // shows the same view.
      outState.putInt(KEY_LV_Y,m_lv_list.getChildAt(0).getTop());
      }
    }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
    super.onRestoreInstanceState(savedInstanceState);

    // Kept in the fields as well as applied, so a later save before the list renders can reuse
    // them.
    m_lv_position = savedInstanceState.getInt(KEY_LV_POSITION);
    m_lv_y = savedInstanceState.getInt(KEY_LV_Y);

    m_lv_list.setSelectionFromTop(m_lv_position,m_lv_y);
    }

  @Override
  public void onBackPressed()
    {
    finish();
    }

  @Override
  protected void onPause()
    {
    super.onPause();

    // Stops the progress watcher while the activity is paused; the progress dialog fragments build
    // a new ProgressTask each time their onStart runs.
    if(m_progress_task != null)
      {
      m_progress_task.stopThread();
      }
    }

  @Override
  protected void onDestroy()
    {
    // A restore that has not run yet is removed so it cannot fire against a destroyed activity.
    if(m_run_tbar_scroll != null)
      {
      if(m_hsv_tbar != null)
        {
        m_hsv_tbar.removeCallbacks(m_run_tbar_scroll);
        }
      else
        {
        m_sv_tbar.removeCallbacks(m_run_tbar_scroll);
        }
      }

    super.onDestroy();
    }

  /**
   * Runs after loading succeeds or the user declines an update: fills the title and list, then
   * opens at most one event whose days include today's date.
   */
  private void display()
    {
    // タイトルとリストを表示
    showing();

    // 今日にあたるモーションページを開く
    DataMgr data = ((FestivalApp)getApplication()).getData();
    final Calendar today = GregorianCalendar.getInstance();
    search_today:
    for(Motion motion : m_motion_list)
      {
      for(Day day : data.getDayList(motion.getId()))
        {
        final Calendar date = day.getDate();
        // Only year, month and day are compared, so a Day at any hour of today's date matches.
        if(date.get(Calendar.YEAR    ) == today.get(Calendar.YEAR) &&
          date.get(Calendar.MONTH   ) == today.get(Calendar.MONTH) &&
          date.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH))
          {
          final Intent intent = new Intent(this,MotionActivity.class);
          intent.putExtra(getString(R.string.IntentExtraMotionId),motion.getId());
          // The start flag is true for this automatic opening and false when a row is tapped in
          // OnListClick.
          intent.putExtra(getString(R.string.IntentExtraStartFlag),true);
          startActivity(intent);

          // The labelled break leaves both loops, so the first matching event wins and only one
          // MotionActivity is started.
          break search_today;
          }
        }
      }
    }

  private void showing()
    {
    // DataMgr is shared through the application object, and it is also written by the TermTask and
    // UpdateTask threads.
    final DataMgr data = ((FestivalApp)getApplication()).getData();

    // タイトルを表示
    String text = data.getTitle();
    m_txt_title.setText(text);

    // 催事リストの表示
    ArrayAdapter<String> adapter
      = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);
    // The field is replaced on every call and rows are added in list order, so adapter positions
    // and m_motion_list indexes stay aligned.
    m_motion_list = data.getMotionList();
    for(Motion motion : m_motion_list)
      {
      text = motion.getName();
      adapter.add(text);
      }
    m_lv_list.setAdapter(adapter);
    }

  private void retry()
    {
    // A new task calls clear() again, so the retry gets a fresh state number, distinct from the
    // one that failed.
    TermTask task =  new TermTask();
    task.start();//時間がかかるので別スレッドで処理
    TermProgressDlgFragment.show(getSupportFragmentManager(),task.getStateNo());
    }

  private void update(final FestivalInfo info)
    {
    // Applies already fetched info off the UI thread; the shown fragment's onStart then calls
    // update(ProgressDlg,int) to watch it.
    final UpdateTask task = new UpdateTask(info);
    task.start();// 時間がかかるので別スレッドで処理
    UpdateProgressDlgFragment.show(getSupportFragmentManager(),task.getStateNo());
    }

  /**
   * Called from TermProgressDlgFragment.onStart; the Handler uses the main looper, so
   * TermEndHandler can touch views and show fragments.
   */
  private void term(ProgressDlg dialog,int state_no)
    {
    final StateOfProgress state = ((FestivalApp)getApplication()).getData().getStateOfProgress();
    m_progress_task = new ProgressTask(
      dialog,
      state_no,
      state,
      new Handler(Looper.getMainLooper(),new TermEndHandler()),
      new TermErrRunnable(state_no));
    m_progress_task.start();// 時間がかかるので別スレッドで処理
    }

  /**
   * Same wiring as term(), except that completion goes to DisplayHandler; errors still go through
   * TermErrRunnable.
   */
  private void update(ProgressDlg dialog,int state_no)
    {
    final StateOfProgress state = ((FestivalApp)getApplication()).getData().getStateOfProgress();
    m_progress_task = new ProgressTask(
      dialog,
      state_no,
      state,
      new Handler(Looper.getMainLooper(),new DisplayHandler()),
      new TermErrRunnable(state_no));
    m_progress_task.start();// 時間がかかるので別スレッドで処理
    }

  /**
   * Background download of the festival XML into DataMgr; progress and errors are reported only
   * through StateOfProgress under m_no.
   */
  private class TermTask
    extends Thread
    {
    // メンバー変数
    private final int m_no;

    private TermTask()
      {
      super();

      final DataMgr data = ((FestivalApp)getApplication()).getData();
      final StateOfProgress state = data.getStateOfProgress();
      // clear() returns the number that setError, end, setMessage and the progress dialog all use
      // to refer to this run.
      m_no = state.clear();
      }

    //ゲッター
    private int getStateNo()
      {
      return m_no;
      }

    //オーバーライド
    @Override
    public void run()
      {
      final DataMgr data = ((FestivalApp)getApplication()).getData();
      final StateOfProgress state = data.getStateOfProgress();
      HttpURLConnection con = null;
      try
        {
        // HTTP通信の準備
        final URL url = new URL("http://festival.example/soft/data/festival.xml");
        // Any exception, from the connection, the stream, the XML parse or analyzeFestivalInfo,
        // records an error and returns before end(); the finally block disconnects on both paths.
        con = (HttpURLConnection)url.openConnection();

        // HTTP通信
        final InputStream in = con.getInputStream();

        // データを解析
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        final DocumentBuilder builder = factory.newDocumentBuilder();
        final Document doc = builder.parse(in);
        // Stores the parsed result in DataMgr; TermEndHandler later reads it back through
        // getFestivalInfo().
        data.analyzeFestivalInfo(doc);
        }
      catch(Exception e)
        {
        state.setError(m_no,"データ取得失敗");
        return;
        }
      finally
        {
        if(con != null)
          {
          con.disconnect();
          }
        }

      // 終了
      state.end(m_no);
      state.setMessage(m_no,0,0,null);
      }
    }

  /**
   * Applies a FestivalInfo to DataMgr through setData on a background thread, reporting success or
   * failure through StateOfProgress in the same way as TermTask.
   */
  private class UpdateTask
    extends Thread
    {
    // メンバー変数
    private final FestivalInfo m_info;
    private final int m_no;

    private UpdateTask(final FestivalInfo info)
      {
      super();

      m_info = info;
      final DataMgr data = ((FestivalApp)getApplication()).getData();
      final StateOfProgress state = data.getStateOfProgress();
      m_no = state.clear();
      }

    //ゲッター
    private int getStateNo()
      {
      return m_no;
      }

    //オーバーライド
    @Override
    public void run()
      {
      final DataMgr data = ((FestivalApp)getApplication()).getData();
      final StateOfProgress state = data.getStateOfProgress();

      // データの変更
      try
        {
        data.setData(m_info);
        }
      catch(Exception e)
        {
        state.setError(m_no,"データ更新失敗");
        return;
        }

      // 終了
      state.end(m_no);
      state.setMessage(m_no,0,0,null);
      }
    }

  /**
   * Decides the next step after a fetch: no info fetches again; info with no saved update time is
   * applied without asking; a saved time earlier than the info's time asks the user; otherwise the
   * stored data is shown.
   */
  private class TermEndHandler
    implements Handler.Callback
    {
    @Override
    public boolean handleMessage(Message message)
      {
      // Cleared so that onPause does not stop a task that has already finished.
      m_progress_task = null;

      final DataMgr data = ((FestivalApp)getApplication()).getData();
      final FestivalInfo info = data.getFestivalInfo();
      final Calendar update_time = data.getUpdateTime();
      if(info == null)
        {
        //催事データ取ってない
        final TermTask task = new TermTask();
        task.start();//時間がかかるので別スレッドで処理
        TermProgressDlgFragment.show(getSupportFragmentManager(),task.getStateNo());
        }
      else if(update_time == null)
        {
        //催事データ取ったけど保存データが残ってない
        final UpdateTask task = new UpdateTask(info);
        task.start();// 時間がかかるので別スレッドで処理
        UpdateProgressDlgFragment.show(getSupportFragmentManager(),task.getStateNo());
        }
      else if(update_time.before(info.getUpdateTime()))
        {
        //催事データ更新あり
        UpdateChkDlgFragment.show(getSupportFragmentManager(),info);
        }
      else
        {
        display();
        }
      return true;
      }
    }

  /**
   * Completion callback for UpdateTask: the new data is already in DataMgr, so it only needs to be
   * shown.
   */
  private class DisplayHandler
    implements Handler.Callback
    {
    @Override
    public boolean handleMessage(Message message)
      {
      m_progress_task = null;

      display();
      return true;
      }
    }

  /**
   * Error path for both fetch and update: with saved data present the stored data is shown,
   * otherwise an error dialog carries the message recorded under this run's state number.
   */
  private class TermErrRunnable
    implements Runnable
    {
    private final int m_no;

    private TermErrRunnable(int no)
      {
      m_no = no;
      }

    @Override
    public void run()
      {
      m_progress_task = null;

      final DataMgr data = ((FestivalApp)getApplication()).getData();

      final Calendar update_time = data.getUpdateTime();
      if(update_time == null)
        {
        //保存データが残ってない
        final StateOfProgress state = data.getStateOfProgress();
        ShowErrMsgDlgFragment.show(getSupportFragmentManager(),"エラー",state.getErrorMessage(m_no));
        }
      else
        {
        display();
        }
      }
    }

  /**
   * Non-cancelable dialog shown during a fetch; its onStart passes the dialog and the state number
   * from its arguments to term(), and the arguments survive recreation of the fragment.
   */
  public static class TermProgressDlgFragment
    extends DialogFragment
    {
    private static final String KEY_STATE_NO = "state_no";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
      {
      final ProgressDlg dlg = new ProgressDlg(getActivity());
      dlg.setMessage("通信中");
      // Not cancelable, so the back key cannot dismiss the dialog while the download is running.
      setCancelable(false);
      return dlg;
      }

    @Override
    public void onStart()
      {
      super.onStart();

      final Bundle args = getArguments();

      ((FestivalActivity)getActivity()).term((ProgressDlg)getDialog(),args.getInt(KEY_STATE_NO));
      }

    private static void show(final FragmentManager manager,int state_no)
      {
      final TermProgressDlgFragment fragment = new TermProgressDlgFragment();
      final Bundle args = new Bundle();

      args.putInt(KEY_STATE_NO,state_no);

      fragment.setArguments(args);
      // The fragment is tagged with its class's simple name.
      fragment.show(manager,TermProgressDlgFragment.class.getSimpleName());
      }
    }

  /**
   * Same arrangement as TermProgressDlgFragment, but for applying data: its onStart calls
   * update(ProgressDlg,int).
   */
  public static class UpdateProgressDlgFragment
    extends DialogFragment
    {
    private static final String KEY_STATE_NO = "state_no";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
      {
      final ProgressDlg dlg = new ProgressDlg(getActivity());
      dlg.setMessage("更新中");
      setCancelable(false);
      return dlg;
      }

    @Override
    public void onStart()
      {
      super.onStart();

      final Bundle args = getArguments();

      ((FestivalActivity)getActivity()).update((ProgressDlg)getDialog(),args.getInt(KEY_STATE_NO));
      }

    private static void show(final FragmentManager manager,int state_no)
      {
      final UpdateProgressDlgFragment fragment = new UpdateProgressDlgFragment();
      final Bundle args = new Bundle();

      args.putInt(KEY_STATE_NO,state_no);

      fragment.setArguments(args);
      fragment.show(manager,UpdateProgressDlgFragment.class.getSimpleName());
      }
    }

  /**
   * Asks whether to apply newer fetched data; the info travels as a Serializable argument so the
   * answer still has it after the fragment is recreated.
   */
  public static class UpdateChkDlgFragment
    extends DialogFragment
    {
    private static final String KEY_FESTIVAL_INFO = "festival information";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
      {
      final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

      builder.setTitle("更新確認");
      builder.setMessage("更新しますか？");

      final Bundle args = getArguments();

      builder.setPositiveButton("はい",
        new OnUpdateYes((FestivalInfo)DeprecationClass.getSerializable(args,KEY_FESTIVAL_INFO)));
      builder.setNegativeButton("いいえ",new OnUpdateNo());

      return builder.create();
      }

    /**
     * Cancelling the dialog by back or an outside touch is handled like declining: the stored data
     * is shown.
     */
    @Override
    public void onCancel(DialogInterface dialog)
      {
      ((FestivalActivity)getActivity()).display();
      }

    private static void show(final FragmentManager manager,FestivalInfo info)
      {
      final UpdateChkDlgFragment fragment = new UpdateChkDlgFragment();
      final Bundle args = new Bundle();

      args.putSerializable(KEY_FESTIVAL_INFO,info);

      fragment.setArguments(args);
      fragment.show(manager,UpdateChkDlgFragment.class.getSimpleName());
      }

    /**
     * The yes button starts UpdateTask with the info read from the arguments.
     */
    private class OnUpdateYes
      implements DialogInterface.OnClickListener
      {
      private final FestivalInfo m_info;

      private OnUpdateYes(final FestivalInfo info)
        {
        m_info = info;
        }

      @Override
      public void onClick(final DialogInterface dialog,final int which)
        {
        ((FestivalActivity)getActivity()).update(m_info);
        }
      }

    private class OnUpdateNo
      implements DialogInterface.OnClickListener
      {
      @Override
      public void onClick(final DialogInterface dialog,final int which)
        {
        ((FestivalActivity)getActivity()).display();
        }
      }
    }

  /**
   * Error dialog offering a retry; cancelling, either by button or by back, finishes the activity
   * when no saved data exists, and otherwise shows the stored data.
   */
  public static class ShowErrMsgDlgFragment
    extends DialogFragment
    {
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
      {
      final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      final Bundle args = getArguments();

      builder.setTitle(args.getString(KEY_TITLE));
      builder.setMessage(args.getString(KEY_MESSAGE));
      builder.setPositiveButton("再試行",new OnMsgRetry());
      builder.setNegativeButton("キャンセル",new OnMsgOk());

      return builder.create();
      }

    @Override
    public void onCancel(DialogInterface dialog)
      {
      final FestivalActivity activity = (FestivalActivity)getActivity();
      final DataMgr data = ((FestivalApp)activity.getApplication()).getData();

      if(data.getUpdateTime() == null)
        {
        activity.finish();
        }
      else
        {
        activity.display();
        }
      }

    private static void show(final FragmentManager manager,String title,String msg)
      {
      final ShowErrMsgDlgFragment fragment = new ShowErrMsgDlgFragment();
      final Bundle args = new Bundle();

      args.putString(KEY_TITLE,title);
      args.putString(KEY_MESSAGE,msg);

      fragment.setArguments(args);
      fragment.show(manager,ShowErrMsgDlgFragment.class.getSimpleName());
      }

    private class OnMsgRetry
      implements DialogInterface.OnClickListener
      {
      @Override
      public void onClick(final DialogInterface dialog,final int which)
        {
        ((FestivalActivity)getActivity()).retry();
        }
      }

    private class OnMsgOk
      implements DialogInterface.OnClickListener
      {
      @Override
      public void onClick(final DialogInterface dialog,final int which)
        {
        final FestivalActivity activity = (FestivalActivity)getActivity();
        final DataMgr data = ((FestivalApp)activity.getApplication()).getData();

        if(data.getUpdateTime() == null)
          {
          activity.finish();
          }
        else
          {
          activity.display();
          }
        }
      }
    }

  public static class VersionDlgFragment
    extends DialogFragment
    {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
      {
      return new VersionDlg(getActivity());
      }

    private static void show(final FragmentManager manager)
      {
      new VersionDlgFragment().show(manager,VersionDlgFragment.class.getSimpleName());
      }
    }

  /**
   * m_pos is an x offset in portrait and a y offset in landscape; run() clears the pending field
   * first, so later saves read the live scroll offset.
   */
  private class TBarScroll
    implements Runnable
    {
    private final int m_pos;

    private TBarScroll(int pos)
      {
      m_pos = pos;
      }

    @Override
    public void run()
      {
      m_run_tbar_scroll = null;

      if(m_hsv_tbar != null)
        {
        m_hsv_tbar.scrollTo(m_pos,0);
        }
      else
        {
        m_sv_tbar.scrollTo(0,m_pos);
        }
      }
    }

  private class OnListClick
    implements AdapterView.OnItemClickListener
    {
    @Override
    public void onItemClick(final AdapterView<?> adapter_view,View view,int i,long l)
      {
      // Row index i is used directly on m_motion_list, which showing() keeps in adapter order.
      final Intent intent = new Intent(FestivalActivity.this,MotionActivity.class);
      intent.putExtra(getString(R.string.IntentExtraMotionId),m_motion_list.get(i).getId());
      intent.putExtra(getString(R.string.IntentExtraStartFlag),false);
      startActivity(intent);
      }
    }

  private class OnBtnVersion
    implements View.OnClickListener
    {
    @Override
    public void onClick(View view)
      {
      VersionDlgFragment.show(getSupportFragmentManager());
      }
    }

  private class OnBtnEnd
    implements View.OnClickListener
    {
    @Override
    public void onClick(View view)
      {
      finish();
      }
    }
  }
