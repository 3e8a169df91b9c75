package ly.img.android.sdk.config

import android.net.Uri
import android.util.Log
import context.getAppContext
import java.util.Locale
import kotlin.math.abs
import kotlin.reflect.KClass
import ly.img.android.pesdk.backend.decoder.Decoder

/**
 * A basic Object to JSON object reader.
 * This reader is optimized for the use case of ImgLys Config Loader.
 *
 * The config loader convert maps into objects of this configuration:
 *
 * 1. The reader tries to search for a setter for the property name in the map, the setter must have a type dependent
 *    primitive parameter. If no setter found, the reader tries to read a public field with the property name
 * 2. Supports Int, Long, Float, Double, String, Enumerable, Serializable types,
 *    reading this types from primitives matching to the strict type reading a exception can be thrown
 * 3. Supports Arrays with the same conditions as single values,
 *    the type of the values must match the object type of the array
 * 4. Supports an object reader for objects of the same type,
 *    so also a setter could be created for any in config defined class
 * 5. Creates objects of not serializable or primitive types using a zero-param constructor,
 *    types that does not implement this conditions thrown a exception if providing in the config
 * 6. If a class has a method with the signature `"public Object parseRaw(Object rawValue)"`
 *    this method could read primitive values and create a Object on them.
 * 7. logs every name or value match not beeing possible to read into a object
 */
internal object ConfigLoader {

    /**
     * Text without "://" is first looked up as a resource name. If that fails, the text is parsed
     * as a URI.
     */
    fun parseUri(value: String): Uri = if (!value.contains("://")) {
        val ctx = getAppContext()
        val resources = ctx.resources
        var id = resources.getIdentifier(value, "drawable", ctx.packageName)
        // getIdentifier returns 0 when nothing is found, so drawable is tried first, then raw,
        // then any type.
        if (id == 0) id = resources.getIdentifier(value, "raw", ctx.packageName)
        if (id == 0) id = resources.getIdentifier(value, null as String?, ctx.packageName)
        if (id != 0) Decoder.resourceToUri(resources, id) else Uri.parse(value)
    } else Uri.parse(value)

    /**
     * List of all classes that should be loaded into object.
     */
    private val supportedClasses = listOf(
        Adjustment::class,
        AdjustmentTool::class,
        AssetURI::class,
        BlendMode::class,
        Brush::class,
        BrushAction::class,
        BrushCanvasAction::class,
        CanvasAction::class,
        Color::class,
        ColorPalette::class,
        Configuration::class,
        CropRatio::class,
        Custom::class,
        DuoToneFilter::class,
        ExistingFilterCategory::class,
        FilterItem::class,
        ExistingItem::class,
        ExistingStickerCategory::class,
        ExistingStickerCategoryItem::class,
        ExistingTheme::class,
        Export::class,
        Filter::class,
        FilterCategory::class,
        FilterCategoryClass::class,
        FilterClass::class,
        Focus::class,
        FocusTool::class,
        Font::class,
        FontElement::class,
        ForceTrimMode::class,
        Frame::class,
        FrameAction::class,
        FrameClass::class,
        FrameImageGroup::class,
        FrameItem::class,
        FrameLayoutMode::class,
        FrameTileMode::class,
        StickerCategoryProvider::class,
        Image::class,
        ImageExportType::class,
        ImageFormat::class,
        ImageGroups::class,
        MainCanvasAction::class,
        NamedItem::class,
        Overlay::class,
        OverlayClass::class,
        OverlayItem::class,
        Position::class,
        Rotation::class,
        Serialization::class,
        SerializationExportType::class,
        Snapping::class,
        Sticker::class,
        StickerAction::class,
        StickerCanvasAction::class,
        StickerCategoryClass::class,
        StickerClass::class,
        Text::class,
        TextAction::class,
        Textdesign::class,
        TextdesignCanvasAction::class,
        Theme::class,
        TintMode::class,
        Tool::class,
        Transform::class,
        TrimClass::class,
        UniqueItem::class,
        URI::class,
        Video::class,
        VideoCodec::class,
        VideoFormat::class,
        CompositionClass::class,
        VideoClip::class,
        WatermarkClass::class,
        WatermarkAlignment::class
    )

    /**
     * A List of all readers each supported type.
     */
    private val readers: MutableMap<Class<*>, ObjectReader<*>>

    /**
     * A Basic Object mapper to map Object from a type to an un-initialized object.
     * Supporting only Setter like Constructors. Setters are optimized and lookups are cached.
     */
    class ObjectMapper {

        fun <T> reader(c: Class<T>): ObjectReader<T> {
            return ObjectReader(c)
        }
    }

    /**
     * Creates a reader for a specific C [clazz].
     */
    class ObjectReader<T>(private val clazz: Class<T>) {
        /**
         * Setters are keyed by property name and are built once per reader.
         */
        private val setters = mutableMapOf<String, (obj: T, o0: Any?) -> Unit>()
        private var hasParseRaw = false

        /**
         * Holds the setter that ran last and is used only to label error messages.
         */
        private var currentContext = "Unknown"

        init {
            // Creates a Setter for all Set* methods
            for (method in clazz.methods) {
                var realName = method.name
                if (realName == "parseRaw") hasParseRaw = true
                val isSetter = realName.startsWith("set")

                // Only single-parameter methods become setters. A parseRaw method is stored under
                // the key "parseRaw".
                if ((isSetter || realName == "parseRaw") && method.parameterTypes.size == 1) {
                    // A setter named setFooBar is stored under the key "fooBar".
                    if (isSetter) {
                        // If method is a Setter remove the prefix
                        realName = realName.substring(3).decapitalize(Locale.ENGLISH)
                    }
                    val define = method.parameterTypes[0]
                    val setterName = realName
                    when {
                        define.isPrimitive -> {
                            // A null value is skipped, so the primitive keeps its current value. A
                            // NumberRange annotation on the setter limits the accepted values.
                            setters[realName] = { obj, rawValue ->
                                currentContext = "Value $setterName in $clazz"
                                if (rawValue != null) method.invoke(obj, when (val range = method.getAnnotation(NumberRange::class.java)) {
                                    null -> convertNumber(rawValue, define)
                                    else -> convertNumber(rawValue, define, range.from, range.to)
                                })
                            }
                        }
                        // Every value is stored as its string form, so a null value becomes the
                        // text "null".
                        String::class.java.isAssignableFrom(define) -> {
                            setters[realName] = { obj, rawValue ->
                                currentContext = "Value $setterName in $clazz"
                                method.invoke(obj, rawValue.toString())
                            }
                        }
                        else -> {
                            setters[realName] = { obj, rawValue ->
                                currentContext = "Value $setterName in $clazz"
                                method.invoke(obj, convertValue(rawValue, define))
                            }
                        }
                    }
                }
            }

            // Creates a Setter for all public fields
            for (field in clazz.fields) {
                val name = field.name as String
                // A public field is used only when no setter has the same name, and the value is
                // assigned without conversion.
                if (!setters.containsKey(name)) setters[name] = { obj, value -> field.set(obj, value) }
            }
        }

        /**
         * Convert a Number to a primitive number.
         */
        private fun convertNumber(o: Any, c1: Class<out Any>, d1: Double = -Double.MAX_VALUE, d2: Double = +Double.MAX_VALUE): Any {
            // simpleName is lower-cased, so the boxed Integer class matches "integer" and the
            // primitive int matches "int".
            val key = c1.simpleName.toLowerCase(Locale.ENGLISH)
            // Booleans are cast as they are, so a non-Boolean value throws ClassCastException
            // here.
            if (key == "boolean") return o as Boolean
            if (o is Number) {
                val number = when (key) {
                    "int", "integer" -> o.toInt()
                    "byte" -> o.toByte()
                    "char" -> o.toInt().toChar()
                    "short" -> o.toShort()
                    "float" -> o.toFloat()
                    "long" -> o.toLong()
                    "double" -> o.toDouble()
                    else -> throw IllegalArgumentException("$currentContext has a not supported Type $key")
                } as Number
                // A conversion is accepted only if it loses at most 0.0001. For example, 3.0 to
                // int gives 3 and passes, but 2.5 to int gives 2, loses 0.5 and throws. The range
                // check then uses the original double value.
                if (abs(o.toDouble() - number.toDouble()) <= 0.0001) {
                    val newValue = o.toDouble()
                    if (d1 <= newValue && newValue <= d2) {
                        return number
                    } else throw IllegalArgumentException("$currentContext = \"$o\" is out of range \"$d1\" - \"$d2\"")

                } else throw IllegalArgumentException(
                    "$currentContext has a Number converting of \"$o\" to $key with to high lost of precision, lost " +
                        "\"${abs(o.toDouble() - number.toDouble())}\""
                )
            } else if (o is Boolean) throw IllegalArgumentException("Boolean given, but Number required") else throw IllegalArgumentException("Value is not a NumberType")
        }

        /**
         * Converts a single or array value to the type [c1].
         * On Comples types a object mapper tries to map the
         * object fields by the map key names.
         */
        private fun convertValue(o: Any?, c1: Class<out Any>): Any? {
            if (o == null) {
                return null
            } else if (c1.isArray && c1.componentType!!.isPrimitive) return convertPrimitiveArray(o, c1)
            return when {
                c1.isArray -> convertArray(o, c1)
                c1.isEnum -> {
                    try {
                        // Enums first try a static forValue(String). On any failure, valueOf is
                        // used with the text upper-cased and '-' or '/' turned into '_', so
                        // "image/jpeg" looks up IMAGE_JPEG.
                        val forValue = c1.getDeclaredMethod("forValue", String::class.java)
                        forValue.invoke(null, o.toString())
                    } catch (e: Exception) {
                        e.printStackTrace()
                        java.lang.Enum.valueOf(c1 as Class<out Enum<*>>, o.toString().toUpperCase(Locale.ENGLISH).replace("-", "_").replace("/", "_"))
                    }
                }
                c1.isAssignableFrom(o.javaClass) -> {
                    o
                }
                else -> {
                    // Numbers and primitives only use readers that were registered up front. Any
                    // other value gets a reader created on demand, cached in readers for later
                    // lookups.
                    val usedReader = if (o::class.java.isPrimitive || o is Number) {
                        readers[c1]
                    } else readers.getOrPut(c1) { objectMapper.reader(c1) }
                    when {
                        // A number with no registered reader is converted as a plain primitive.
                        // Any other value with no reader is logged and becomes null.
                        usedReader == null -> if (o::class.java.isPrimitive || o is Number) {
                            convertNumber(o, c1)
                        } else {
                            Log.e("ImglyConfigLoader", StringBuilder().append(currentContext).append(" = ").append(o).append(" not convertible to ").append(c1).append(", mapper not found.").toString())
                            null
                        }
                        // Maps are read key by key into a new instance. Non-map values need
                        // parseRaw to be converted.
                        o is Map<*, *> -> usedReader.readObjectMap(o as Map<String, Any?>)
                        usedReader.hasParseRaw -> usedReader.readRaw(o)
                        else -> {
                            Log.e("ImglyConfigLoader", StringBuilder().append(currentContext).append(" = ").append(o).append(" not convertible to ").append(c1).append(", mapper not match.").toString())
                            null
                        }
                    }
                }
            }
        }

        private fun convertArray(o: Any?, c1: Class<out Any>): Array<Any?> {
            val o1 = o as ArrayList<*>
            val type = c1.componentType ?: throw RuntimeException("Configuration try to read Array without componentType $o")
            val objects = java.lang.reflect.Array.newInstance(type, o1.size) as Array<Any?>
            // Null elements throw here, and every other element is converted recursively to the
            // component type.
            for (i in o1.indices) objects[i] = convertValue(o1[i]!!, type)
            return objects
        }

        private fun convertPrimitiveArray(o: Any?, c1: Class<out Any>): Any {
            val list = o as ArrayList<*>
            val type = c1.componentType ?: throw RuntimeException("$currentContext try to read Array without componentType $o")

            // For primitive component classes the name is the keyword itself, such as "int" or
            // "boolean".
            return when (type.name) {
                "int" -> IntArray(list.size) { (list[it] as Number).toInt() }
                "byte" -> ByteArray(list.size) { (list[it] as Number).toByte() }
                "char" -> CharArray(list.size) { (list[it] as Number).toInt().toChar() }
                "short" -> ShortArray(list.size) { (list[it] as Number).toShort() }
                "float" -> FloatArray(list.size) { (list[it] as Number).toFloat() }
                "long" -> LongArray(list.size) { (list[it] as Number).toLong() }
                "double" -> DoubleArray(list.size) { (list[it] as Number).toDouble() }
                "boolean" -> BooleanArray(list.size) { list[it] as Boolean }
                else -> throw RuntimeException("$currentContext can't convert native array of type: $c1 from value: $o")
            }
        }

        /**
         * Read a object from a Map.
         * The root object is the object of type[clazz].
         *
         * @param hashMap the values for the Object
         * @return the object containing all values of the map, new instance of class [clazz]
         */
        fun readObjectMap(hashMap: Map<String, Any?>): T {
            // The class must have an accessible zero-argument constructor, otherwise newInstance
            // throws.
            val newInstance = clazz.newInstance()
            for ((key, value) in hashMap) {
                setValue(newInstance, key, value)
            }
            return newInstance
        }

        fun readRaw(rawValue: Any?): Any? {
            if (rawValue == null) return null
            return try {
                val newInstance = clazz.newInstance()
                setters["parseRaw"]!!.invoke(newInstance, rawValue)
                newInstance
            } catch (e: Exception) {
                Log.i("Tag", "${e.message} ${e.stackTrace}")
            }
        }

        fun setValue(obj: T, id: String, value: Any?) {
            // When the class has parseRaw, every key's value goes to parseRaw on the same
            // instance, whatever the key name is.
            if (hasParseRaw) setters["parseRaw"]!!.invoke(obj, value)
            else {
                val setter = setters[id]
                if (setter == null) {
                    Log.e("ImglyConfigLoader", "Configuration contains unsupported value $id in $obj")
                } else {
                    setter(obj, value)
                }
            }
        }
    }

    private val objectMapper = ObjectMapper()

    /**
     * Property initializers and init blocks run in textual order, so objectMapper must be declared
     * above this block or it would still be null here.
     */
    init {

        readers = supportedClasses.associateBy({ it.java }, {
            objectMapper.reader((it as KClass<Any>).java)
        }).toMutableMap()
    }

    /**
     * (Try to) Read a new Config object from a Map.
     * @return the object containing all values of the map
     */
    fun readFrom(map: Map<String, Any?>): Configuration = readers[Configuration::class.java]!!
        .readObjectMap(map) as Configuration
}
