/*
 * Shows the signed-in user's profile from locally stored user values and lets the user change the
 * phone, photo, password and notification settings, or sign out. When the activity is created, the
 * fragment caches its context and helpers, finds its views in the host activity, attaches click
 * listeners and fills in name, email and phone. onResume then reloads the photo, logs an analytics
 * event, shows a tutorial for the edit button and applies any phone number left under the "temp"
 * key. Every server action opens a progress dialog with initPd, sends a Requests call to the API
 * base URL given by Usuario, and closes the dialog with dismissPd in both its success and error
 * paths. The photo upload runs on its own thread and hands its result back to the main thread
 * through handler, using the response field.
 */
package Fragmentos.Fragmentos_menu;

import Objetos.AnalyticsEvent;
import Objetos.Requests;
import Objetos.Usuario;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.dormelor.citytaxi.Inicio;
import com.dormelor.citytaxi.R;
import com.dormelor.citytaxi.ValidatePhone;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import static android.app.Activity.RESULT_OK;

public class Perfil extends Fragment {

    private TextView nombre;
    private TextView correo;
    private TextView telefono;
    private LinearLayout cerrar;
    /**
     * Reads and writes the user's locally stored values and builds API URLs and headers. It is
     * null until inicializarObjetos runs, so every method below depends on onActivityCreated
     * having run first.
     */
    private Usuario usuario;
    /**
     * The host activity, captured once in inicializarObjetos and used for requests, dialogs and
     * stored values.
     */
    private Context context;
    private ImageButton edit;
    private ImageView icon, verified;
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result;
     * CAMERA_PERMISSION_CODE matches the permission reply in onRequestPermissionsResult.
     */
    private static final int CAMERA_REQUEST = 2308;
    private static final int GALLERY_REQUEST = 823;
    private static final int CAMERA_PERMISSION_CODE = 100;
    /**
     * MediaStore entry created in takePicture before the camera starts. The camera writes the
     * photo into it, and onActivityResult reads it back, so it must keep its value between those
     * two calls.
     */
    private Uri imageUri;
    private CircleImageView profileImage;
    /**
     * Written by the upload thread and read in the runnable posted to handler: index 0 holds the
     * status as an int and index 1 holds the body as a String.
     */
    private Object[] response;
    private int uploadResponse;
    private String uploadMessage;
    /**
     * Created in inicializarObjetos on the thread that runs onActivityCreated, so runnables posted
     * to it run on that thread and may touch views.
     */
    private Handler handler;
    private LinearLayout changePass, configNotifications;
    public static int APP_REQUEST_CODE = 19;
    /**
     * The one progress dialog shown at a time. initPd replaces it and dismissPd closes whichever
     * one was created last.
     */
    private ProgressDialog pd;

    public static final String ARG_PARAM1 = "param1";
    /**
     * Stores param1 in the fragment arguments under ARG_PARAM1 so the value survives the fragment
     * being re-created.
     */
    public static Perfil newInstance(String param1) {
        Perfil fragment = new Perfil();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public Perfil() {
    }

    /**
     * Only inflates the layout. Views are looked up later through the activity, once this layout
     * has been attached to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_perfil, container, false);
    }

    //Objeto que indica cuando la actividad fue creada
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The order of the calls below matters: inicializarObjetos sets usuario and context,
        // obtenerElementosPorId fills the view fields, and only after that can escucharEventos and
        // enviarDatos use them.
        super.onActivityCreated(savedInstanceState);
        //Inicializar los objetos
        inicializarObjetos();
        //Obtener los elementos del layout por su id
        obtenerElementosPorId();
        //Escuchar eventos de los elementos
        escucharEventos();
        enviarDatos();
    }

    /**
     * Creates a fresh Usuario helper, stores the host activity as context and builds the handler
     * that upload posts back to.
     */
    public void inicializarObjetos(){
        usuario = new Usuario();
        context = getActivity();
        handler = new Handler();
    }

    /**
     * Both onDestroy and onPause stop any running animation on icon.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        clearAnimation();
    }

    /**
     * Exceptions are ignored, for example when icon is still null because the views were never
     * looked up.
     */
    private void clearAnimation(){
        try{
            icon.clearAnimation();
        }catch(Exception e){

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the stored photo on every resume, so a URL saved by a finished upload is shown
        // the next time the screen comes back.
        showPhoto();
        //Evento
        String contenido = "PerfilFragment";
        // Logs that the profile screen was shown each time it resumes.
        AnalyticsEvent.getInstance(context).addEventContent(contenido);
        // Any exception while building the tutorial is ignored, so the rest of onResume still
        // runs.
        try {
            //En caso de no haber datos del usuario y por lo tanto no mostrar la opción de tutorial
            showCase(edit, getResources().getString(R.string.edit_show_case),"edit_case" , new MaterialIntroListener() {
                @Override
                public void onUserClicked(String materialIntroViewId) {
                }
            });
        }catch(Exception e){

        }
        //Puede ser que se quiera actualizar el teléfono
        if(!usuario.obtener("temp",context).isEmpty()){
            // getPhone shows this value, saves it as the phone and clears "temp", so the stored
            // number is applied only once.
            getPhone(usuario.obtener("temp",context));
        }
    }

    //Definir los elementos por su id
        public void obtenerElementosPorId(){
            // Looks up views through the activity rather than the fragment's own view. This works
            // only after the fragment layout is attached, which is true by onActivityCreated.
            nombre=  getActivity().findViewById(R.id.nombre_perfil);
            correo=  getActivity().findViewById(R.id.email_perfil);
            telefono=  getActivity().findViewById(R.id.telefono_perfil);
            cerrar=  getActivity().findViewById(R.id.cerrar_sesion);
            edit = getActivity().findViewById(R.id.edit);
            icon = getActivity().findViewById(R.id.icon);
            verified = getActivity().findViewById(R.id.verified);
            changePass = getActivity().findViewById(R.id.change_password);
            configNotifications = getActivity().findViewById(R.id.config_notifications);
            profileImage = getActivity().findViewById(R.id.profile_image);
        }

    //Método para enviar los datos a los elementos de este apartado
    public void enviarDatos(){
        // Name and email are shown as stored. The phone is shown only when it is not the literal
        // digits compared below, not "undefined" and not "null" in any letter case; for example,
        // "Null" becomes "NULL" and gets the no_phone text.
        nombre.setText(usuario.obtener("nombre", getActivity()));
        correo.setText(usuario.obtener("email", getActivity()));
        //Puede que el teléfono no esté disponible
        if(!usuario.obtener("telefono",getActivity()).equals("3333333333")
            && !usuario.obtener("telefono",getActivity()).equals("undefined")
            && !usuario.obtener("telefono",getActivity()).toUpperCase().equals("NULL")){
            telefono.setText(usuario.obtener("telefono",getActivity()));
            // A number with no "+" hides the verified badge: "5512345678" is shown without it,
            // while "+525512345678" keeps the badge as the layout defines it. Nothing here sets
            // the badge visible again.
            if(!usuario.obtener("telefono",getActivity()).contains("+")){
                verified.setVisibility(View.GONE);
            }
        }else{
            telefono.setText(getResources().getString(R.string.no_phone));
        }
    }

    public void escucharEventos(){
        // Sets up five click listeners: sign out, edit phone, change password, change photo (icon)
        // and notification settings.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertaTerminar();
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAlert();
            }
        });
        changePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertChangePass();
            }
        });
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOption();
            }
        });
        configNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyNotifications();
            }
        });
    }

    //Método para alerta de terminar y salir de la aplicación
    public void alertaTerminar() {
        // A dialog with no title and a transparent window background, so only the drawn content of
        // alerta_confirmacion shows. The same layout is reused by updateAlert.
        final Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(d.getWindow().FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setContentView(R.layout.alerta_confirmacion);
        d.setCancelable(true);
        TextView texto = d.findViewById(R.id.texto_alerta_confirmacion);
        texto.setText(getActivity().getResources().getString(R.string.cerrar_sesion_pregunta));
        d.show();
        // findViewById on the dialog works because setContentView was already called. The buttons
        // are wired after show, while the dialog is on screen.
        Button aceptar = d.findViewById(R.id.aceptar_confirmacion);
        aceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                volverAInicio();
                d.dismiss();
            }
        });
        Button cancelar = d.findViewById(R.id.cancelar_confirmacion);
        cancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                d.dismiss();
            }
        });
    }

    //Método para regresar al inicio de la aplicación
    public void volverAInicio(){
        // Clears favorites and overwrites email, name, phone and photo with empty strings. Then it
        // opens Inicio with FLAG_ACTIVITY_CLEAR_TOP and finishes the host activity, so Back does
        // not return to this profile.
        usuario.removeFavs(context);
        usuario.guardar("email","",getActivity());
        usuario.guardar("nombre","",getActivity());
        usuario.guardar("telefono","",getActivity());
        usuario.guardar("user_photo","",getActivity());
        Intent intent = new Intent(context,Inicio.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    //Método para obtener el teléfono para actualizar del usuario
    private void getPhone(String phone){
        // Updates the label, saves the number as the phone and empties "temp", which stops
        // onResume from applying it again.
        telefono.setText(phone);
        usuario.guardar("telefono",phone,context);
        usuario.guardar("temp","",context);
    }

    //Método para abrir la validación del número de teléfono
    public void loginPhone(){
        // Started with startActivity, so no result comes back to onActivityResult. The only place
        // in this class that applies a new phone is the "temp" check in onResume.
        Intent intent = new Intent(context, ValidatePhone.class);
        intent.putExtra("from","profile");
        startActivity(intent);
    }

    //Método que hará un request para cambiar la foto de perfil de un usuario
    private void upload(final String path, final Bitmap bp){
        //Inicializar el progressDialog
        initPd();
        // The upload goes to the API base URL plus "/upload-photo". request.upload runs on a new
        // thread so the main thread is not held while it works.
        final Requests request = new Requests(context);
        final String url = usuario.getApiUrl(getActivity()) + "/upload-photo";
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                response = request.upload(url, path, usuario);
                // Switches back to the handler's thread before touching views or stored values.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                       //Hubo una respuesta se debe apagar el pd
                        try {
                            //La respuesta en formato correcto (200)
                            uploadResponse = (int) response[0];
                            uploadMessage = (String)response[1];
                            //Obtener el JSON
                            JSONObject obj = new JSONObject(uploadMessage);
                            // The "photo" value is saved as user_photo, which showPhoto loads on
                            // the next resume.
                            String url = obj.getString("photo");
                            profileImage.setImageBitmap(bp);
                            //Se guarda la imagen
                            usuario.guardar("user_photo",url,context);
                            //Apagar la animación
                            dismissPd();
                        } catch (Exception e) {
                            //Mostrar la alerta de error
                            dismissPd();
                            usuario.alerta(context,context.getResources().getString(R.string.hubo_un_error));
                        }
                    }
                });
            }
        });
        t.start();
    }

    //Resultado de la cámara o de la galería: se muestra la imagen y se sube
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 2308 and RESULT_OK takes the camera branch, and 823 with
        // RESULT_OK takes the gallery branch; a cancelled result matches neither, so nothing
        // happens.
        if(requestCode == CAMERA_REQUEST && resultCode == RESULT_OK){
            try {
                // The camera branch reads imageUri, because the capture intent was told to write
                // into that entry. It does not use data.
                Bitmap bp = MediaStore.Images.Media.getBitmap(context.getContentResolver(),imageUri);
                String path = usuario.getRealPathFromURI(imageUri,context);
                profileImage.setImageBitmap(bp);
                upload(path,bp);
            }catch(IOException e){

            }
        }else if(requestCode == GALLERY_REQUEST && resultCode == RESULT_OK){
            // The gallery branch takes the chosen image's uri from the returned intent. If an
            // IOException is thrown, nothing is shown and nothing is uploaded.
            Uri galleryPicture = data.getData();
            try{
                Bitmap bp = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),galleryPicture);
                String path = usuario.getRealPathFromURI(galleryPicture,context);
                profileImage.setImageBitmap(bp);
                upload(path,bp);
            }catch(IOException e){

            }
        }
    }

    //Método permitirá actualizar el teléfono
    public void updateAlert() {
        // Asks the user to confirm before leaving for phone validation; accept closes the dialog
        // first and then opens ValidatePhone.
        final Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(d.getWindow().FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setContentView(R.layout.alerta_confirmacion);
        d.setCancelable(true);
        TextView texto = d.findViewById(R.id.texto_alerta_confirmacion);
        texto.setText(getActivity().getResources().getString(R.string.update_phone));
        d.show();
        Button aceptar = d.findViewById(R.id.aceptar_confirmacion);
        aceptar.setOnClickListener((View view) -> {
                d.dismiss();
                loginPhone();
        });
        Button cancelar = d.findViewById(R.id.cancelar_confirmacion);
        cancelar.setOnClickListener((View view) ->{
                d.dismiss();
        });
    }

    //Método que mostrará las fotografías
    private void showPhoto(){
        try{
            // Picasso loads the stored URL into profileImage and shows the launcher icon while
            // loading or on failure. An exception while starting the load is ignored and the view
            // keeps its current image.
            String url = usuario.obtener("user_photo",context);
            Picasso.get().load(url).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(profileImage);
        }catch(Exception e){

        }
    }

    //Método que mostrará el tutorial sobre una vista
    private void showCase(View target, String text, String usageId, MaterialIntroListener listener){
        // MaterialIntroView highlights target with a circle and shows text. performClick(false)
        // means touching the highlight does not press the target, dismissOnTouch closes the intro
        // on any touch, and usageId is the key the library uses to remember which intro was
        // already seen.
        new MaterialIntroView.Builder(getActivity())
                .enableDotAnimation(true)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.NORMAL)
                .setTargetPadding(50)
                .setDelayMillis(200)
                .enableIcon(false)
                .enableFadeAnimation(true)
                .performClick(false)
                .setMaskColor(R.color.transparencia_fuerte)
                .setInfoText(text)
                .dismissOnTouch(true)
                .setShape(ShapeType.CIRCLE)
                .setTarget(target) //Viewtobehighlighted
                .setListener(listener) //optional listener
                .setUsageId(usageId) //THISSHOULDBEUNIQUEIDFORTHISVIEW
                .show();
    }

    /**
     * Logs the photo-change action, then reuses the confirm_alert layout as a choice between two
     * sources.
     */
    private void selectOption(){
        //Evento
        String contenido = "ChangePhoto";
        AnalyticsEvent.getInstance(context).addEventAction(contenido);
        //Dialog para seleccionar opción
        final Dialog d = new Dialog(context);
        d.requestWindowFeature(d.getWindow().FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setContentView(R.layout.confirm_alert);
        d.setCancelable(true);
        //Mostrar el dialog
        d.show();
        // In this dialog the layout's accept button means camera and its cancel button means
        // gallery.
        Button camara = (Button)d.findViewById(R.id.accept);
        camara.setOnClickListener((View v) -> {
            d.dismiss();
            takePicture();
        });
        Button galeria = d.findViewById(R.id.cancel);
        galeria.setOnClickListener((View v) -> {
            d.dismiss();
            //Abrir la galería
            goToGallery();
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Calls takePicture again only if the first grant result is PERMISSION_GRANTED. The length
        // check covers an empty result array, and a denial does nothing.
        if(requestCode == CAMERA_PERMISSION_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                takePicture();
        }
    }

    private void takePicture(){
        // Without the camera permission it only asks for it, and the flow picks up again in
        // onRequestPermissionsResult.
        if(context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.CAMERA},CAMERA_PERMISSION_CODE);
        }else{
            // Inserts an empty image row into MediaStore to get a uri the camera app can write
            // into, and keeps that uri in imageUri for onActivityResult.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE,"User Profile");
            values.put(MediaStore.Images.Media.DESCRIPTION,"CityTaxi");
            //Obtener la imagen en su uri
            imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
            startActivityForResult(intent,CAMERA_REQUEST);
        }
    }

    private void goToGallery(){
        // Opens an image picker on external images; the chosen uri comes back in the result intent
        // under GALLERY_REQUEST.
        Intent intent=new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent,GALLERY_REQUEST);
    }

    //Método que hará una petición a api para cambiar la contraseña del usuario
    private void changePass(String oldPass, String newPass, final Dialog dialog){
        //Inicializar el progress
        initPd();
        // Sends a PUT to "/changepassword" with oldpassword and newpassword and the API headers
        // from Usuario.
        String url = usuario.getApiUrl(getActivity()) + "/changepassword";
        Requests requests = new Requests(context);
        Map<String, String>params = new HashMap<>();
        params.put("oldpassword",oldPass);
        params.put("newpassword",newPass);
        // On success it closes the progress dialog and the password dialog, then confirms the
        // change.
        Response.Listener<String> listener = response -> {
            dismissPd();
            dialog.dismiss();
            usuario.alerta(context, context.getResources().getString(R.string.success_change));
        };
        // Errors leave the password dialog open so the user can try again. The progress dialog is
        // closed before the status code is checked.
        Response.ErrorListener errorListener = error -> {
            dismissPd();
            try{
                int statusCode = usuario.getStatusCode(error);
                // 401 means the old password was rejected.
                if(statusCode == 401){
                    usuario.alerta(context, context.getResources().getString(R.string.invalid_old_password));
                    return;
                }
                // 422 gets the password-rules message. Any other status, or a failure to read the
                // status, gets the generic error.
                if(statusCode == 422){
                    usuario.alerta(context, context.getResources().getString(R.string.characters_pass));
                    return;
                }
                usuario.alerta(context, context.getResources().getString(R.string.hubo_un_error));
            }catch(Exception e){
                usuario.alerta(context, context.getResources().getString(R.string.hubo_un_error));
            }
        };
        requests.put(url,params,usuario.getHeadersAPI(usuario,context), listener, errorListener);
    }

    /**
     * Builds the password form. Local checks run before any request is sent, and the "no_remember"
     * link starts password recovery from the same dialog.
     */
    private void alertChangePass() {
        final Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(d.getWindow().FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setContentView(R.layout.alert_change_pass);
        d.setCancelable(true);
        d.show();
        TextInputEditText oldPass = d.findViewById(R.id.old_pass);
        TextInputEditText newPass = d.findViewById(R.id.new_pass);
        TextInputEditText confirmNewPass = d.findViewById(R.id.confirm_pass);
        Button accept = d.findViewById(R.id.accept);
        accept.setOnClickListener((View view) ->{
            String old = oldPass.getText().toString();
            String new1 = newPass.getText().toString();
            String confirm = confirmNewPass.getText().toString();
            // Every field must be non-empty. The length of the new password is not checked here;
            // the 422 branch in changePass handles that reply.
            if(old.isEmpty() || new1.isEmpty() || confirm.isEmpty()){
                //Alerta de campo inválido
                usuario.mostrarToast(getResources().getString(R.string.invalid_password), context);
                return;
            }
            // The new password must match its confirmation exactly: "abc123" against "abc12" shows
            // the toast and sends nothing.
            if(!new1.equals(confirm)){
                //Alerta de campo inválido
                usuario.mostrarToast(getResources().getString(R.string.confirm_new_pass), context);
                return;
            }
            changePass(old,new1, d);
        });
        // Passes the password dialog to recoverPassword so a successful recovery also closes it.
        LinearLayout olvide = d.findViewById(R.id.no_remember);
        olvide.setOnClickListener((View v) ->{
            recoverPassword(d);
        });
    }

    //Método que hará el request a api para recuperar la contraseña del usuario
    private void recoverPassword(final Dialog dialog){
        // Sends a POST to "/rememberpassword" with the stored email and the API headers.
        initPd();
        final Requests requests = new Requests(context);
        Map<String, String> params = new HashMap<>();
        params.put("email", usuario.obtener("email",getActivity()));
        Map<String, String> headers = usuario.getHeadersAPI(usuario, context);
        requests.post(usuario.getApiUrl(context) + "/rememberpassword", params, headers,
          //Éxito
          new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissPd();
                dialog.dismiss();
                // The success message ends with the stored email, so the user sees which address
                // the recovery went to.
                usuario.alerta(context,
                        context.getResources().getString(R.string.recover_password)
                        + " " + usuario.obtener("email",context));
            }
        }, new Response.ErrorListener() {
                  @Override
                  public void onErrorResponse(VolleyError error) {
                     dismissPd();
                     try{
                         // 422 means the email is not known. Any other status, or a failure to
                         // read the status, shows fail_recover.
                         int statusCode = usuario.getStatusCode(error);
                         //Verificar el status code de esta respuesta
                         if(statusCode == 422){
                             usuario.alerta(context, context.getResources().getString(R.string.email_doesnt_exist));
                             return;
                         }
                         usuario.alerta(context, context.getResources().getString(R.string.fail_recover));
                     }catch(Exception e){
                         usuario.alerta(context, context.getResources().getString(R.string.fail_recover));
                     }
                  }
              }
          );
    }

    //Inicializar el programa de pd
    private void initPd(){
        try{
            // Shows an indeterminate dialog that cannot be cancelled (the final false), so it
            // stays until dismissPd runs. Exceptions are ignored, for example when getActivity is
            // null after the fragment is detached.
            pd = ProgressDialog.show(getActivity(),getActivity().getResources().getString(R.string.un_segundo),
                    getActivity().getResources().getString(R.string.realizando_peticion),true,false);
        }catch(Exception e){

        }
    }

    //Terminar la animación
    private void dismissPd(){
        try{
            // Ignores a pd that is still null, or a dialog whose window is already gone.
            pd.dismiss();
        }catch(Exception e){

        }
    }

    //Método que verificará las notificaciones del usuario
    public void verifyNotifications(){
        //Analytics
        AnalyticsEvent.getInstance(context).addEventAction("NotificationConfig");
        //Inicializar el pd
        initPd();
        //Generar la petición
        Requests requests = new Requests(context);
        //Definir el url
        String url = usuario.getApiUrl(context) + "/notifications";
        //Obtener los encabezados
        Map<String,String> headers = usuario.getHeadersAPI(usuario,context);
        //Generar la peticion
        requests.get(url, headers, new Response.Listener<String>() {
            // Reply to the GET on "/notifications": the progress dialog is closed first, then the
            // body is parsed into the settings dialog, and any parse failure shows the generic
            // error.
            @Override
            public void onResponse(String response) {
                dismissPd();
                try{
                    //Obtener el JSON con las notificaciones a activar
                    JSONObject root = new JSONObject(response);
                    // Expects a "notifications" object with the keys sms, push, whatsapp,
                    // marketing and transactional. A missing key throws, so no dialog opens.
                    JSONObject noti = root.getJSONObject("notifications");
                    String sms = noti.getString("sms");
                    String push = noti.getString("push");
                    String whatsapp = noti.getString("whatsapp");
                    String marketing = noti.getString("marketing");
                    String transactional = noti.getString("transactional");
                    // Only the exact string "1" turns a setting on; "0", "true" or any other value
                    // turns it off.
                    boolean pu = push.equals("1");
                    boolean wp = whatsapp.equals("1");
                    boolean m = sms.equals("1");
                    boolean t = transactional.equals("1");
                    boolean ma = marketing.equals("1");
                    //Enviar el alerta con los datos correspondientes
                    alertNotifications(pu, wp, m, t, ma);
                }catch(Exception e){
                    //Alerta de hubo un error
                    usuario.alerta(context, context.getString(R.string.hubo_un_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissPd();
                usuario.alerta(context, context.getString(R.string.hubo_un_error));
            }
        });
    }

    //Método que mostrará el alert para mostrar las notificaciones
    private void alertNotifications(boolean pu, boolean wp, boolean m, boolean t, boolean ma){
        // Builds the settings dialog. Its switches are set in this order: push, WhatsApp, SMS,
        // transactional email (emailt) and marketing email (emailm). The parameter order must
        // match the call in verifyNotifications.
        final Dialog d = new Dialog(context);
        d.requestWindowFeature(d.getWindow().FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setContentView(R.layout.alert_notifications);
        d.setCancelable(true);
        d.show();
        Switch push = d.findViewById(R.id.push);
        Switch wpush = d.findViewById(R.id.wp);
        Switch sms = d.findViewById(R.id.sms);
        Switch emailt = d.findViewById(R.id.emailt);
        Switch emailm = d.findViewById(R.id.emailm);
        push.setChecked(pu);
        wpush.setChecked(wp);
        sms.setChecked(m);
        emailt.setChecked(t);
        emailm.setChecked(ma);
        Button cancel = d.findViewById(R.id.cancel);
        Button accept = d.findViewById(R.id.accept);
        // Reads the switches as they are when accept is pressed. Cancel only closes the dialog, so
        // changes are dropped.
        accept.setOnClickListener((View v) ->{
            d.dismiss();
            //Realizar el request correspondiente
            saveNotifications(push.isChecked(), wpush.isChecked(), sms.isChecked(),
                    emailt.isChecked(), emailm.isChecked());
        });
        cancel.setOnClickListener((View v) -> {
            d.dismiss();
        });
    }

    //Método que hará la petición para guardar los datos de las notificaciones
    public void saveNotifications(boolean push, boolean wp, boolean sms, boolean t, boolean m){
        //Inicializar animación
        initPd();
        //Definir los parámetros
        Map<String, String> params = new HashMap<>();
        // Each choice is sent as "1" or "0", using the same keys that verifyNotifications reads
        // back.
        params.put("push", booleanToString(push));
        params.put("whatsapp", booleanToString(wp));
        params.put("sms", booleanToString(sms));
        params.put("transactional", booleanToString(t));
        params.put("marketing", booleanToString(m));
        //Guardar estas preferencias en el sistema
        usuario.guardar("send_push", booleanToString(push), context);
        usuario.guardar("send_wp", booleanToString(wp), context);
        usuario.guardar("send_sms", booleanToString(sms), context);
        usuario.guardar("send_t", booleanToString(t), context);
        usuario.guardar("send_m", booleanToString(m), context);
        //Inicializar el request
        Requests requests = new Requests(context);
        //Definir el url
        String url = usuario.getApiUrl(context) + "/notifications";
        //Obtener los encabezados
        Map<String, String> headers = usuario.getHeadersAPI(usuario,context);
        // Sends a PATCH to "/notifications". Both the success and error paths close the progress
        // dialog and show a message.
        requests.patch(url, params, headers, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissPd();
                //Alerta de éxito al guardar
                usuario.alerta(context, context.getString(R.string.saved_preferences));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissPd();
                usuario.alerta(context, context.getString(R.string.hubo_un_error));
            }
        });
    }

    //Método que cambiará un booleano a String
    private String booleanToString(boolean value){
        // Encodes true as "1" and false as "0", the same form verifyNotifications reads back.
        if(value){
            return "1";
        }else{
            return "0";
        }
    }
}
