/*
 * Serves as the shared superclass for the app's screens. It fixes orientation by device type,
 * wraps the context for Calligraphy fonts, and offers helpers for support-library fragment
 * transactions, toolbars, dialogs, toasts and activity launches. A foreground flag is set true in
 * onResume and false in onPause through VisibilityManager, and many UI helpers check it so that
 * they do nothing while the screen is in the background. It implements FragmentsActionListener
 * with empty or null-returning defaults for subclasses to override. Two network flows, creating a
 * student conversation and retrieving chat permissions, cover their request with a waiting dialog
 * that is closed before the caller's listener or the error handling runs.
 */
package br.com.quanedor.activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.quanedor.R;
import br.com.quanedor.fragment.BasePostDialog;
import br.com.quanedor.fragment.PostAbsenceFragment;
import br.com.quanedor.fragment.PostBathFragment;
import br.com.quanedor.fragment.PostCommunicationFragment;
import br.com.quanedor.fragment.PostEntryFragment;
import br.com.quanedor.fragment.PostFoodFragment;
import br.com.quanedor.fragment.PostMedicationFragment;
import br.com.quanedor.fragment.PostPhotoFragment;
import br.com.quanedor.fragment.PostSleepFragment;
import br.com.quanedor.fragment.PostSunBathFragment;
import br.com.quanedor.fragment.PostWcFragment;
import br.com.quanedor.fragment.WaitingDialogFragment;
import br.com.quanedor.fragment.alert.dialog.AlertDialogError;
import br.com.quanedor.fragment.alert.dialog.CustomAlertDialog;
import br.com.quanedor.fragment.conversation.ConversationsFragment;
import br.com.quanedor.interfaces.FragmentsActionListener;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.managers.VisibilityManager;
import br.com.quanedor.model.ActionType;
import br.com.quanedor.model.ClassStudent;
import br.com.quanedor.model.Student;
import br.com.quanedor.model.conversation.Conversation;
import br.com.quanedor.model.permissions.Permission;
import br.com.quanedor.model.permissions.PostPermissions;
import br.com.quanedor.model.post.NewsPost;
import br.com.quanedor.services.ConversationService;
import br.com.quanedor.services.PermissionService;
import br.com.quanedor.services.impl.ConversationServiceImpl;
import br.com.quanedor.services.impl.PermissionServiceImpl;
import br.com.quanedor.utils.Utils;
import br.com.quanedor.utils.bitmaps.GlideCircleTransform;

import com.android.volley.Response;
import com.bumptech.glide.Glide;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity base, deve ser utilizada como base para as Activities.
 */
public class BaseActivity extends AppCompatActivity implements FragmentsActionListener {

    /**
     * Set only by the configureToolbarBackButton overloads, so it is null until one of them runs
     * and getBackButton can return null before that.
     */
    private ImageButton mBackButton;
    protected TextView mActionbarTitle;
    /**
     * Set only by the three-argument toolbar overload and stays null otherwise.
     */
    protected TextView mActionbarDetailTitle;
    private TextView mIconText;
    /**
     * Image block made visible by the three-argument toolbar overload and hidden again when its
     * back button is pressed.
     */
    private RelativeLayout mLayoutStudentImage;
    private ImageView mStudentImage;
    /**
     * Created lazily, so read it through getPermissionService rather than directly.
     */
    private PermissionService mPermissionService;

    public ImageButton getBackButton() {
        return mBackButton;
    }

    public PermissionService getPermissionService() {
        // The first call builds the service with this activity as context, and later calls return
        // that same instance.
        if(mPermissionService==null) {
            mPermissionService = new PermissionServiceImpl(this);
        }
        return mPermissionService;
    }

    /**
     * Holds the service made by the latest createStudentCoversation call, with each call replacing
     * the previous one, so onPause cancels only the most recent request.
     */
    private ConversationService mBaseconversationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets are locked to landscape and all other devices to portrait, and Utils.isTablet
        // decides which.
        if (Utils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Remove o botão Físico de overflow
        try {
            // Clears the private sHasPermanentMenuKey flag by reflection so the toolbar shows an
            // overflow menu even on devices with a hardware menu key. If the field does not exist,
            // getDeclaredField throws, and the exception is only printed, which leaves the
            // platform default in place.
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the menu stays empty unless a subclass
        // overrides this.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Método para determinar que a Activity está em foreground
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Marks the screen as being in the foreground, and the gated helpers below check this flag
        // before they touch the UI.
        VisibilityManager.setIsVisible(true);
    }

    /**
     * Método para determinar que a Activity está parando
     */
    @Override
    protected void onPause() {
        // Runs only after createStudentCoversation has been called at least once. The waiting
        // dialog is closed while the flag is still true, so removeFragmentByTag commits normally,
        // and then the stored service's conversation request is cancelled.
        if(mBaseconversationService!=null){
            closeWaitingView();
            mBaseconversationService.cancelCreateConversation();
        }
        super.onPause();
        // Cleared after super.onPause, and from here until the next onResume the gated helpers do
        // nothing.
        VisibilityManager.setIsVisible(false);

    }

    /**
     * Método para exibir mensagens de erro na interface
     */
    protected void showErrorMessage(Exception ex) {
        // The dialog is shown only while the screen is visible, and otherwise the error is dropped
        // without any output.
        if (VisibilityManager.isVisible()) {
            AlertDialogError alertError = new AlertDialogError();
            alertError.createDialog(this, ex).show();
        }
    }

    /**
     * Recupera o fragment por id
     * @param id
     * @return
     */
    protected Fragment getFragmentbyId(int id) {
        // Looks the fragment up through the support fragment manager, so only support fragments
        // are found, and it returns null when the container is empty.
        return getSupportFragmentManager().findFragmentById(id);
    }

    protected Fragment getFragmentByTag(String tag){
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Recupera uma transação de fragment
     * @return
     */
    protected FragmentTransaction getFragmentTransaction() {
        // Unlike the other helpers, this begins a transaction on the framework fragment manager,
        // which does not manage the support fragments used everywhere else here.
        return getFragmentManager().beginTransaction();
    }

    /**
     * Mostra um fragment na view
     * @param fragment
     */
    protected void replaceFragment(Fragment fragment, int container, String tag) {
        // Has no visibility check, so callers must run it before the activity saves its state,
        // because commit() after that throws IllegalStateException.
        getSupportFragmentManager().beginTransaction().replace(container, fragment, tag).commit();
    }

    /**
     * Remove um fragment
     * @param fragment
     */
    protected void removeFragment(Fragment fragment) {

        if (VisibilityManager.isVisible()) {
            // Skipped silently while the screen is in the background, so the fragment stays
            // attached until a later call removes it.
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }
    /**
     * Remove um fragment pela tag
     * @param tag
     */
    protected void removeFragmentByTag(String tag) {

        if (VisibilityManager.isVisible()) {

        // Does nothing when no fragment carries the tag.
        Fragment prev = getFragmentByTag(tag);

        if (prev != null) {
                android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(prev);
                ft.commit();
            }
        }
    }

    /**
     * Exibe um dialog em forma de fragmento
     * @param dialog
     */
    protected void showDialogFragment(DialogFragment dialog, String tag) {

        if (VisibilityManager.isVisible()) {

            // Any earlier fragment with this tag is removed in its own transaction, committed
            // separately from ft, before the dialog is shown.
            android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            removeFragmentByTag(tag);

            // The dialog's transaction goes on the back stack, so the back key dismisses it by
            // popping that entry, and dialog.show commits ft.
            ft.addToBackStack(null);
            dialog.show(ft, tag);
        }
    }

    /**
     * Esconde um fragmento
     * @param resId
     */
    protected void HideFragment(int resId){
        if (VisibilityManager.isVisible()) {
            // Precondition: a fragment must sit in resId, because otherwise the id lookup returns
            // null and hide receives null.
            Fragment frag = getFragmentbyId(resId);
            getSupportFragmentManager().beginTransaction().hide(frag).commit();
        }
    }
    /**
     * Mostra um fragmento
     */
    protected void ShowFragment(int resId) {
        if (VisibilityManager.isVisible()) {
            Fragment frag = getFragmentbyId(resId);
            getSupportFragmentManager().beginTransaction().show(frag).commit();
        }
    }
    /**
     * Abre um fragment exibindo-o na view
     * @param fragment
     */
    protected void openFragment(Fragment fragment, int container) {
        // Replaces whatever the container holds, using the fixed tag DETAILS and no back-stack
        // entry, so pressing back does not bring the replaced fragment back.
        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(container, fragment, "DETAILS");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    protected void pushFragment(Fragment fragment, String tag, int resContainer) {
        // Guards against adding the same instance twice, so a second call for an already attached
        // fragment does nothing.
        if(!fragment.isAdded()) {
            android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Adds the fragment on top of the container's current content instead of replacing it,
            // and names the back-stack entry by the tag so that popBackStack and isFragmentOpened
            // can find it.
            ft.add(resContainer, fragment, tag);
            ft.addToBackStack(tag);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commit();
        }
    }

    protected void popBackStack(String tag){
        // Pops synchronously every entry down to and including the most recent one named tag, and
        // pops nothing if no entry has that name.
        getSupportFragmentManager().popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public boolean isFragmentOpened(String tag){
        // Only the topmost back-stack entry is compared, so a tag lower in the stack gives false,
        // and an empty stack gives -1 and so false.
        int lastIndex = getSupportFragmentManager().getBackStackEntryCount() -1;
        if (lastIndex < 0) {
            return false;
        }
        String fragName = getSupportFragmentManager().getBackStackEntryAt(lastIndex).getName();
        // A dialog's entry has no name and never matches.
        if(tag.equals(fragName)){
            return true;
        }
        return false;
    }

    /**
     * Configura a toolbar com o botão de voltar
     * @return
     */
    protected Toolbar configureToolbarBackButton() {
        // Delegates with an empty title.
        return configureToolbarBackButton("");
    }

    protected Toolbar configureToolbarBackButton(String title) {
        // Precondition: the subclass layout must contain detail_action_bar, the back button and
        // the title view, because otherwise findViewById returns null and the calls below fail.
        Toolbar toolbar = (Toolbar) findViewById(R.id.detail_action_bar);
        setSupportActionBar(toolbar);
        // The toolbar shows the screen's own title view, not the app's name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mBackButton = (ImageButton) findViewById(R.id.action_bar_back_home_button);
        mActionbarTitle = (TextView) findViewById(R.id.action_bar_custom_title);
        mActionbarTitle.setText(title);
        // The back button only delegates to onBackPressed, so a subclass that overrides that
        // method decides what happens.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        return toolbar;
    }

    protected Toolbar configureToolbarBackButton(String title, String imageUrl, String detailTalk) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.detail_action_bar);
        setSupportActionBar(toolbar);
        // The toolbar shows the screen's own title view, not the app's name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mBackButton = (ImageButton) findViewById(R.id.action_bar_back_home_button);
        mActionbarTitle = (TextView) findViewById(R.id.action_bar_custom_title);
        mLayoutStudentImage = (RelativeLayout) findViewById(R.id.action_bar_layout_image_student);
        mStudentImage = (ImageView) findViewById(R.id.action_bar_image_student);
        mActionbarDetailTitle = (TextView) findViewById(R.id.action_bar_detail_talk);
        mIconText = (TextView) findViewById(R.id.action_bar_conversation_icon_text);

        mLayoutStudentImage.setVisibility(View.VISIBLE);
        // mutate() gives this drawable its own state, so coloring it does not recolor other views
        // that use roundedbutton. The cast requires roundedbutton to be a shape drawable.
        Drawable background = ContextCompat.getDrawable(this, R.drawable.roundedbutton).mutate();
        GradientDrawable gradientDrawable = (GradientDrawable) background;
        // The circle's fill color is derived from the title by Utils.getColorString.
        gradientDrawable.setColor(Color.parseColor(Utils.getColorString(title)));
        // The colored circle is shown while the image loads and again if loading fails.
        Glide.with(this).load(imageUrl)
                .transform(new GlideCircleTransform(this))
                .placeholder(gradientDrawable)
                .error(gradientDrawable)
                .into(mStudentImage);
        // When there is no image URL and the title is not empty, the title's first character is
        // drawn over the circle as an initial, so the title Ana shows A. An empty title hides the
        // text.
        if(TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(title)) {
            mIconText.setText(String.valueOf(title.charAt(0)));
            mIconText.setVisibility(View.VISIBLE);
        }
        else {
            mIconText.setVisibility(View.GONE);
        }

        mActionbarTitle.setText(title);
        mActionbarDetailTitle.setText(detailTalk);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the student image block before delegating to onBackPressed.
                mLayoutStudentImage.setVisibility(View.GONE);
                onBackPressed();
            }
        });

        return toolbar;
    }

    /**
     * Exibe uma janela temporária para impedir toques na tela enquanto existe uma processo em segundo plano ocorrendo
     */
    @Override
    public void showWaitingView(String message) {
        // Allows at most one waiting dialog by tag, so a second call while one is registered keeps
        // the first message.
        if (getSupportFragmentManager().findFragmentByTag("WATINGDIALOG") == null) {
            WaitingDialogFragment mWaitingView = WaitingDialogFragment.newInstance(message);
            mWaitingView.show(getSupportFragmentManager(), "WATINGDIALOG");
        }
    }

    /**
     * Feche a janela temporária
     */
    @Override
    public void closeWaitingView() {
        // An answer that arrives while this screen is in the background still closes its dialog.
        Fragment waiting = getFragmentByTag("WATINGDIALOG");
        if (!VisibilityManager.isVisible() && waiting != null) {
            ((DialogFragment) waiting).dismissAllowingStateLoss();
        }
        // In the foreground, the dialog is removed by tag through a normal transaction.
        // removeFragmentByTag does nothing in the background, which is why the branch above
        // dismisses with state loss allowed.
        removeFragmentByTag("WATINGDIALOG");
    }

    @Override
    public void onPostMessageCancel() {

    }

    /**
     * Exibe um toast para o usuário
     * @param Message
     */
    protected void showToast(String Message) {
        if (VisibilityManager.isVisible()) {
            // Null or empty messages are ignored.
            if (TextUtils.isEmpty(Message))
                return;

            Toast toast = Toast.makeText(this, Message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    protected void showMessage(String message, DialogInterface.OnClickListener onClickOk) {
        if (VisibilityManager.isVisible()) {
            CustomAlertDialog alert = new CustomAlertDialog();
            // Uses the app name as the title, runs onClickOk for the OK button, and passes no
            // second listener.
            alert.createDialog(this, getResources().getString(R.string.app_name), message, 0, onClickOk, null).show();
        }
    }

    protected void showOkMessage(String message){
        if (VisibilityManager.isVisible()) {
            CustomAlertDialog alert = new CustomAlertDialog();
            // Unlike showMessage, this uses a fixed title string and no click listener.
            alert.createSimpleDialog(this, "Escola em movimento", message, 0).show();
        }
    }

    /**
     * Abre uma Activity especificada pelo parâmetro
     * @param toActivity
     */
    protected void openActivity(Class<?> toActivity) {
        // Starts the activity with an explicit intent that carries no extras.
        Intent intent = new Intent(this, toActivity);
        startActivity(intent);
    }

    /**
     * Abre uma Activity esperando um resultado
     * @param toActivity
     * @param requestCode
     */
    protected void openActivityForResult(Class<?> toActivity, int requestCode) {
        Intent intent = new Intent(this, toActivity);
        // The result comes back to onActivityResult with the same requestCode.
        startActivityForResult(intent, requestCode);
    }

//---------------------------------------------------------------------------------
// Métodos sobrescritos
//---------------------------------------------------------------------------------

    @Override
    public void onItemSelected(Object item) {

    }

    /**
     * The FragmentsActionListener callbacks from here on are empty or return null in this class,
     * and subclasses override the ones they need.
     */
    @Override
    public void onRefreshData() {

    }

    /**
     * Empty by default, so a failed createStudentCoversation only closes the waiting dialog unless
     * a subclass overrides this.
     */
    @Override
    public void onErrorRequest(Exception ex) {
    }

    /**
     * Fecha um fragment
     */
    @Override
    public void closeFragment() {
    }

    /**
     * Recebe a seleção de uma atividade
     * @param activity
     */
    @Override
    public void onActivitySelected(ActionType activity) {
    }

    @Override
    public void openChatFragment(Student student) {

    }

    /**
     * Returns null here, and subclasses that list post activities override it.
     */
    @Override
    public List<ActionType> getPostActivitiesWithFragments() {
        return null;
    }

    @Override
    public List<ActionType> getPostActivitiesActionBar() {
        return null;
    }

    /**
     * Ordena os alunos
     *
     * @param isSortingByName
     */
    @Override
    public void sortStudents(Boolean isSortingByName) {
    }

    /**
     * Limpa os filtros de aluno
     */
    @Override
    public void clearFilterStudents() {
    }

    @Override
    public void onGetDataSucess(String activityId) {
    }

    @Override
    public void sendPost(NewsPost newsPost) {
    }

    @Override
    public void onCloseDialog(ActionType action) {
    }

    @Override
    public void setActionBarTitle(String title) {

    }

    @Override
    public Map<String, String> requestSelectedStudents() {
        // Returns null unless a subclass overrides it.
        return null;
    }

    /**
     * Cria uma conversa do aluno e devolve o resultado no listener
     * @param student
     * @param result
     */
    @Override
    public ConversationService createStudentCoversation(Student student, final Response.Listener<List<Conversation>> result){

        // The new conversation has type STUDENT and is named after the student, and student must
        // not be null because getName is called on it.
        Conversation conversation = new Conversation();
        conversation.setStudent(student);
        conversation.setType(Conversation.STUDENT);
        conversation.setName(student.getName());

        // A new service is made on each call and replaces the stored one that onPause cancels.
        mBaseconversationService = new ConversationServiceImpl(this);
        showWaitingView(getResources().getString(R.string.create_conversation_saving_data));
        // The user cached by CacheManager is passed as the first argument, and both callbacks
        // close the waiting dialog before passing the result or the error on.
        mBaseconversationService.createConversation(CacheManager.getInstance(this).retrieveUserFromCache(),conversation,new Response.Listener<List<Conversation>>() {
            @Override
            public void onResponse(List<Conversation> response) {
                closeWaitingView();
                result.onResponse(response);

            }
        }, new ResponseError() {
            @Override
            public void onExceptionResponse(Exception ex) {
                closeWaitingView();
                onErrorRequest(ex);
            }
        });
        // Returned so the caller holds the same service that onPause would cancel.
        return mBaseconversationService;
    }
    
    @Override
    public FloatingActionButton requestMainFloatingActionButton() {
        return null;
    }

    @Override
    public ClassStudent requestSelectedClassStudents() {
        return null;
    }

    @Override
    public void showToolbar(boolean show, boolean animated) {

    }

    @Override
    public void openActivityPostPortrayed() {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply custom fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    protected Fragment getPostToShow(ActionType actionType, List<Student> students, List<Student> selectedStudents, PostPermissions permissions){
        Fragment frag = null;
        // Maps the action id to a new fragment, and several ids share one class: ACT_ID_OCORRENCIA
        // and ACT_ID_PORTFOLIO reuse PostCommunicationFragment, and ACT_ID_ENTRADA and
        // ACT_ID_SAIDA both use PostEntryFragment. An id not listed leaves frag null, and null is
        // returned.
        switch (actionType.getId()) {
            case ActionType.ACT_ID_ALIMENTACAO:
                frag = new PostFoodFragment();
                break;
            case ActionType.ACT_ID_BANHEIRO:
                frag = new PostWcFragment();
                break;
            case ActionType.ACT_ID_FOTO:
                frag = new PostPhotoFragment();
                break;
            case ActionType.ACT_ID_SONO:
                frag = new PostSleepFragment();
                break;
            case ActionType.ACT_ID_COMUNICADO:
                frag = new PostCommunicationFragment();
                break;
            case ActionType.ACT_ID_CHAT:
                frag = ConversationsFragment.newInstance();
                break;
            case ActionType.ACT_ID_MEDICACAO:
                frag = new PostMedicationFragment();
                break;
            case ActionType.ACT_ID_AUSENCIA:
                // The absence fragment also receives both the selected students and the full list.
                frag = new PostAbsenceFragment();
                ((PostAbsenceFragment) frag).setStudents(selectedStudents, students);
                break;
            case ActionType.ACT_ID_OCORRENCIA:
                frag = new PostCommunicationFragment();
                break;
            case ActionType.ACT_ID_PORTFOLIO:
                frag = new PostCommunicationFragment();
                break;
            case ActionType.ACT_ID_ENTRADA:
                frag = new PostEntryFragment();
                break;
            case ActionType.ACT_ID_SAIDA:
                frag = new PostEntryFragment();
                break;
            case ActionType.ACT_ID_BANHO:
                frag = new PostBathFragment();
                break;
            case ActionType.ACT_ID_BANHO_SOL:
                frag = new PostSunBathFragment();
                break;
        }

        // Only BasePostDialog fragments receive the selection, the action type and the
        // permissions, and a null frag fails this check.
        if (frag instanceof BasePostDialog) {
            ((BasePostDialog) frag).setData(selectedStudents, actionType, permissions);
        }

        return frag;
    }

    protected void retrievePermissions(String token, final Response.Listener<Permission> onSuccess) {
        // A waiting dialog covers the request, and both callbacks close it first.
        showWaitingView(getResources().getString(R.string.conversation_permission_search));
        getPermissionService().retrievePermission(token, new Response.Listener<Permission>() {
            @Override
            public void onResponse(Permission response) {
                closeWaitingView();
                // Access is refused when chat is off or when neither creation right is granted.
                // For example, hasChat true, student chat false and user chat true passes and
                // reaches onSuccess.
                if (!response.getHasChat() ||
                        (!response.getCanCreateStudentChat() && !response.getCanCreateUserChat())) {
                    showOkMessage(getResources().getString(R.string.conversation_permission_denied));
                } else {
                    // onSuccess may be null, and in that case a granted permission only closes the
                    // dialog.
                    if(onSuccess!=null) {
                        onSuccess.onResponse(response);
                    }
                }
            }
        }, new ResponseError() {
            @Override
            public void onExceptionResponse(Exception ex) {
                closeWaitingView();
                // Service failures show a fixed message, and the exception itself is not
                // displayed.
                showOkMessage(getResources().getString(R.string.conversation_permission_error_service));
            }
        });
    }

}
