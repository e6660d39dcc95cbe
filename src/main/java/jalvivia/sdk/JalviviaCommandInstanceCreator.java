package jalvivia.sdk;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

import jalvivia.api.command.CommandBarcode;
import jalvivia.api.command.CommandBytesInBase64;
import jalvivia.api.command.CommandCut;
import jalvivia.api.command.CommandDelimiterImages;
import jalvivia.api.command.CommandDrawLine;
import jalvivia.api.command.CommandEmulate;
import jalvivia.api.command.CommandImageInBase64;
import jalvivia.api.command.CommandLeftRightText;
import jalvivia.api.command.CommandNewLine;
import jalvivia.api.command.CommandParcelable;
import jalvivia.api.command.CommandPdfInBase64;
import jalvivia.api.command.CommandQRcode;
import jalvivia.api.command.CommandString;
import jalvivia.api.command.JalviviaCommand;

/**
 * Turns a parsed object into a concrete JalviviaCommand subclass. It reads a type name stored under
 * the key "command", maps it to a class with getObjectClass, and hands the same object and that
 * class to context.deserialize for the actual conversion.
 */
public class JalviviaCommandInstanceCreator implements JsonDeserializer {
    private final static String CLASSNAME = "command";

    /**
     * Matching is exact and case-sensitive. For example, "ln" gives CommandNewLine, but "Ln" or a
     * null type matches nothing and throws JsonParseException.
     */
    public Class<? extends JalviviaCommand> getObjectClass(String type) {

        if ("sendBytes".equals(type)) return CommandBytesInBase64.class;
        if ("image".equals(type)) return CommandImageInBase64.class;
        if ("ln".equals(type)) return CommandNewLine.class;
        if ("stream".equals(type)) return CommandParcelable.class;
        if ("pdf64".equals(type)) return CommandPdfInBase64.class;
        if ("print".equals(type)) return CommandString.class;
        if ("delimiterImages".equals(type)) return CommandDelimiterImages.class;
        if ("cut".equals(type)) return CommandCut.class;
        if ("barcode".equals(type)) return CommandBarcode.class;
        if ("qrcode".equals(type)) return CommandQRcode.class;
        if ("line".equals(type)) return CommandDrawLine.class;
        if ("leftRightText".equals(type)) return CommandLeftRightText.class;
        if ("emulate".equals(type)) return CommandEmulate.class;

        throw new JsonParseException("JalviviaCommand not recognized");
    }

    /**
     * The cast to JsonPrimitive throws ClassCastException if the "command" member is some other
     * kind of value. If that member is missing, calling getAsString() on the null result throws
     * NullPointerException.
     */
    @Override
    public JalviviaCommand deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        //типичная десериализация, без проверки полей

        JsonObject jsonObject = json.getAsJsonObject();

        // сначала получить класс
        JsonPrimitive classTypePrimitive = (JsonPrimitive) jsonObject.get(CLASSNAME);

        // затем преобразовать в экземпляр класса
        return context.deserialize(jsonObject, getObjectClass(classTypePrimitive.getAsString()));
    }
}
