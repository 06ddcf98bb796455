/*
 * Stand-in for JCapi, the native library through which the Tango protocol
 * (ru.telbeza.core.business.io.protocols.tango.TangoNativeCodeLoader) reaches a Tango server.
 * It serves a plain folder store instead of a server:
 *
 *   $DATASETS_HOME/tango/HOST/PROJECT/TYPE/NAME/     (DATASETS_HOME defaults to ~/.datasets;
 *                                                    TYPE: mapdata, seismic, grid, horizon, velocity)
 *     keys        the names of the two (integer) keys
 *     attributes  one line per attribute: its name, a space, its type (int, float or double)
 *     values      one line per element: the keys' then the attributes' values, in that order
 *     properties  optional NAME=VALUE lines (seismic: Length, SampleRate, FirstTime,
 *                 Primary Key, Secondary Key)
 *     traces      seismic: one line per trace (the element of the same line of values),
 *                 its Length samples
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o JCapi_Linux_<os.arch>.jnilib jcapi.c
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define FN(name) Java_ru_telbeza_core_business_io_protocols_tango_TangoNativeCodeLoader_##name
#define SEPS " \t\r\n"

/* The folder of the store, of a host, of a project or of a dataset (parts may be NULL). */
static void store_path(char *out, size_t size, const char *host, const char *project, const char *type,
		const char *name) {
	const char *home = getenv("DATASETS_HOME");
	int n = home && *home ? snprintf(out, size, "%s/tango", home)
			: snprintf(out, size, "%s/.datasets/tango", getenv("HOME") ? getenv("HOME") : ".");
	const char *parts[] = { host, project, type, name };
	for (int i = 0; i < 4 && parts[i] && n < (int) size; i++) {
		n += snprintf(out + n, size - n, "/%s", parts[i]);
	}
}

static int is_dir(const char *path) {
	struct stat st;
	return stat(path, &st) == 0 && S_ISDIR(st.st_mode);
}

/* The whole file dir/file, NUL-terminated (to free), or NULL. */
static char *read_file(const char *dir, const char *file) {
	char path[4096];
	snprintf(path, sizeof path, "%s/%s", dir, file);
	FILE *f = fopen(path, "r");
	if (!f) {
		return NULL;
	}
	size_t size = 0, cap = 4096, n;
	char *text = malloc(cap);
	while (text && (n = fread(text + size, 1, cap - size - 1, f)) > 0) {
		size += n;
		if (cap - size <= 1) {
			text = realloc(text, cap *= 2);
		}
	}
	fclose(f);
	if (text) {
		text[size] = 0;
	}
	return text;
}

/* The next line of *cursor (cut in place), or NULL at the end. */
static char *next_line(char **cursor) {
	char *line = *cursor;
	if (!line || !*line) {
		return NULL;
	}
	char *end = strchr(line, '\n');
	if (end) {
		*end = 0;
		*cursor = end + 1;
	} else {
		*cursor = line + strlen(line);
	}
	return line;
}

static int blank(const char *line) {
	return line[strspn(line, SEPS)] == 0;
}

/* Cuts a line of the attributes file into its name and its type (the last word); false for a blank line. */
static int split_attribute(char *line, char **type) {
	char *end = line + strlen(line);
	while (end > line && strchr(SEPS, end[-1])) {
		*--end = 0;
	}
	*type = end;
	while (*type > line && !strchr(SEPS, (*type)[-1])) {
		(*type)--;
	}
	for (end = *type; end > line && strchr(SEPS, end[-1]);) {
		*--end = 0;
	}
	return end > line;
}

/* Java string as UTF-8 (to free), or NULL. */
static char *utf(JNIEnv *env, jstring s) {
	if (!s) {
		return NULL;
	}
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *copy = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return copy;
}

/* The string an accessor of the URI config returns (to free), or NULL. */
static char *config_string(JNIEnv *env, jobject config, const char *getter) {
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, config), getter, "()Ljava/lang/String;");
	jstring s = m ? (*env)->CallObjectMethod(env, config, m) : NULL;
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	return utf(env, s);
}

/* The folder of the dataset the URI config names; false when it does not exist. */
static int dataset_dir(JNIEnv *env, jobject config, char *out, size_t size) {
	char *host = config_string(env, config, "getDataHost");
	char *project = config_string(env, config, "getProject");
	char *type = config_string(env, config, "getTANGOType");
	char *name = config_string(env, config, "getDataName");
	int ok = host && project && type && name;
	if (ok) {
		store_path(out, size, host, project, type, name);
		ok = is_dir(out);
	}
	free(host);
	free(project);
	free(type);
	free(name);
	return ok;
}

/* The column of name among the keys then the attributes of the dataset, or -1. */
static int column_of(const char *dir, const char *name) {
	int column = 0, found = -1;
	char *keys = read_file(dir, "keys"), *attributes = read_file(dir, "attributes"), *save, *line, *cursor;
	for (char *key = keys ? strtok_r(keys, SEPS, &save) : NULL; key && found < 0; key = strtok_r(NULL, SEPS, &save)) {
		if (strcmp(key, name) == 0) {
			found = column;
		}
		column++;
	}
	for (cursor = attributes; found < 0 && (line = next_line(&cursor));) {
		char *type;
		if (split_attribute(line, &type)) {
			if (strcmp(line, name) == 0) {
				found = column;
			}
			column++;
		}
	}
	free(keys);
	free(attributes);
	return found;
}

/* Calls store(value, k, data) for the rows from..from+count-1 (count < 0: all) of the column. */
static int read_column(const char *dir, int column, int from, int count, void (*store)(double, int, void *),
		void *data) {
	char *values = read_file(dir, "values"), *cursor = values, *line, *save;
	int row = 0;
	if (!values) {
		return 0;
	}
	while ((line = next_line(&cursor))) {
		if (blank(line)) {
			continue;
		}
		if (row >= from && (count < 0 || row < from + count)) {
			char *token = strtok_r(line, SEPS, &save);
			for (int c = 0; token && c < column; c++) {
				token = strtok_r(NULL, SEPS, &save);
			}
			store(token ? strtod(token, NULL) : 0, row - from, data);
		}
		row++;
	}
	free(values);
	return 1;
}

JNIEXPORT jboolean JNICALL FN(TangoOpenConnection)(JNIEnv *env, jobject self, jstring host) {
	char path[4096], *h = utf(env, host);
	int ok = h != NULL;
	store_path(path, sizeof path, h, NULL, NULL, NULL);
	free(h);
	return ok && is_dir(path);
}

JNIEXPORT jboolean JNICALL FN(TangoOpenProject)(JNIEnv *env, jobject self, jstring host, jstring project) {
	char path[4096], *h = utf(env, host), *p = utf(env, project);
	store_path(path, sizeof path, h, p, NULL, NULL);
	int ok = h && p && is_dir(path);
	free(h);
	free(p);
	return ok;
}

static int visible(const struct dirent *e) {
	return e->d_name[0] != '.';
}

/* list.append(name) for each dataset of the type, in name order. */
JNIEXPORT jboolean JNICALL FN(TangoGetContents)(JNIEnv *env, jobject self, jstring host, jstring project, jstring type,
		jobject list) {
	char path[4096], *h = utf(env, host), *p = utf(env, project), *t = utf(env, type);
	struct dirent **entries;
	int n = -1;
	if (h && p && t) {
		store_path(path, sizeof path, h, p, t, NULL);
		n = scandir(path, &entries, visible, alphasort);
	}
	free(h);
	free(p);
	free(t);
	if (n < 0) {
		return JNI_FALSE;
	}
	jmethodID append = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "append", "(Ljava/lang/String;)V");
	for (int i = 0; i < n; i++) {
		char dataset[8192];
		snprintf(dataset, sizeof dataset, "%s/%s", path, entries[i]->d_name);
		if (append && is_dir(dataset) && !(*env)->ExceptionCheck(env)) {
			jstring name = (*env)->NewStringUTF(env, entries[i]->d_name);
			(*env)->CallVoidMethod(env, list, append, name);
			(*env)->DeleteLocalRef(env, name);
		}
		free(entries[i]);
	}
	free(entries);
	return append && !(*env)->ExceptionCheck(env);
}

struct range {
	float min, max;
	int n;
};

static void widen(double v, int k, void *data) {
	struct range *r = data;
	if (r->n++ == 0 || v < r->min) {
		r->min = v;
	}
	if (r->n == 1 || v > r->max) {
		r->max = v;
	}
}

static void count_row(double v, int k, void *data) {
	(*(int *) data)++;
}

/* The dataset's element count, keys, attributes (with their statistics) and properties, given to info. */
JNIEXPORT jboolean JNICALL FN(TangoGetDataInfo)(JNIEnv *env, jobject self, jobject config, jobject info) {
	char dir[4096];
	if (!dataset_dir(env, config, dir, sizeof dir)) {
		return JNI_FALSE;
	}
	jclass cls = (*env)->GetObjectClass(env, info);
	jmethodID setNb = (*env)->GetMethodID(env, cls, "setNbElements", "(I)V");
	jmethodID addKey = (*env)->GetMethodID(env, cls, "addKeyAttributeName", "(Ljava/lang/String;I)V");
	jmethodID addAttr = (*env)->GetMethodID(env, cls, "addAttributeName", "(Ljava/lang/String;I)V");
	jmethodID addStat = (*env)->GetMethodID(env, cls, "addStatisticOnAttribute", "(Ljava/lang/String;FF)V");
	jmethodID setProp = (*env)->GetMethodID(env, cls, "setProperty", "(Ljava/lang/String;Ljava/lang/String;)V");
	char *keys = read_file(dir, "keys"), *attributes = read_file(dir, "attributes");
	char *properties = read_file(dir, "properties"), *save, *line, *cursor;
	int ok = keys && attributes && setNb && addKey && addAttr && addStat && setProp, rows = 0, column = 0;
	ok = ok && read_column(dir, 0, 0, -1, count_row, &rows);
	if (ok) {
		(*env)->CallVoidMethod(env, info, setNb, rows);
		for (char *key = strtok_r(keys, SEPS, &save); key; key = strtok_r(NULL, SEPS, &save), column++) {
			jstring name = (*env)->NewStringUTF(env, key);
			(*env)->CallVoidMethod(env, info, addKey, name, 0);
			(*env)->DeleteLocalRef(env, name);
		}
		for (cursor = attributes; (line = next_line(&cursor));) {
			char *type;
			if (!split_attribute(line, &type)) {
				continue;
			}
			/* the library's type codes: 2 real, 3 double real, any other an integer */
			int code = strcmp(type, "float") == 0 ? 2 : strcmp(type, "double") == 0 ? 3 : 0;
			struct range r = { 0, 0, 0 };
			jstring name = (*env)->NewStringUTF(env, line);
			(*env)->CallVoidMethod(env, info, addAttr, name, code);
			read_column(dir, column++, 0, -1, widen, &r);
			(*env)->CallVoidMethod(env, info, addStat, name, r.min, r.max);
			(*env)->DeleteLocalRef(env, name);
		}
		for (cursor = properties; (line = next_line(&cursor));) {
			char *value = strchr(line, '=');
			if (value) {
				*value++ = 0;
				value[strcspn(value, "\r")] = 0;
				jstring n = (*env)->NewStringUTF(env, line), v = (*env)->NewStringUTF(env, value);
				(*env)->CallVoidMethod(env, info, setProp, n, v);
				(*env)->DeleteLocalRef(env, n);
				(*env)->DeleteLocalRef(env, v);
			}
		}
	}
	free(keys);
	free(attributes);
	free(properties);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return JNI_FALSE;
	}
	return ok;
}

struct buffer {
	void *data;
	int length, is_int;
};

static void put(double v, int k, void *data) {
	struct buffer *b = data;
	if (k < b->length) {
		if (b->is_int) {
			((jint *) b->data)[k] = (jint) v;
		} else {
			((jfloat *) b->data)[k] = (jfloat) v;
		}
	}
}

/* The column's values (rows from..from+count-1, count < 0: all) into the array. */
static jboolean load_column(JNIEnv *env, jobject config, jstring attribute, jarray array, int is_int, int from,
		int count) {
	char dir[4096], *name = utf(env, attribute);
	int column = name && dataset_dir(env, config, dir, sizeof dir) ? column_of(dir, name) : -1;
	free(name);
	if (column < 0 || !array) {
		return JNI_FALSE;
	}
	jsize length = (*env)->GetArrayLength(env, array);
	struct buffer b = { calloc(length + 1, 4), length, is_int };
	int ok = b.data && read_column(dir, column, from < 0 ? 0 : from, from < 0 ? -1 : count, put, &b);
	if (ok && is_int) {
		(*env)->SetIntArrayRegion(env, array, 0, length, b.data);
	} else if (ok) {
		(*env)->SetFloatArrayRegion(env, array, 0, length, b.data);
	}
	free(b.data);
	return ok;
}

JNIEXPORT jboolean JNICALL FN(TangoLoadAttributeI)(JNIEnv *env, jobject self, jobject config, jstring attribute,
		jintArray buf) {
	return load_column(env, config, attribute, buf, 1, -1, -1);
}

/* A column, or for "TRACE" the samples of the traces index..index+nb-1 (index < 0: all), one trace every Length. */
JNIEXPORT jboolean JNICALL FN(TangoLoadAttributeF)(JNIEnv *env, jobject self, jobject config, jstring attribute,
		jfloatArray buf, jint index, jint nb) {
	char *name = utf(env, attribute);
	int trace = name && strcmp(name, "TRACE") == 0;
	free(name);
	if (!trace) {
		return load_column(env, config, attribute, buf, 0, index, nb);
	}
	char dir[4096];
	if (!buf || !dataset_dir(env, config, dir, sizeof dir)) {
		return JNI_FALSE;
	}
	char *traces = read_file(dir, "traces"), *properties = read_file(dir, "properties"), *cursor, *line, *save;
	int length = -1;
	for (cursor = properties; (line = next_line(&cursor));) {
		if (strncmp(line, "Length=", 7) == 0) {
			length = atoi(line + 7);
		}
	}
	free(properties);
	if (!traces) {
		return JNI_FALSE;
	}
	jsize size = (*env)->GetArrayLength(env, buf);
	jfloat *out = calloc(size + 1, sizeof(jfloat));
	if (!out) {
		free(traces);
		return JNI_FALSE;
	}
	int row = 0, at = 0;
	for (cursor = traces; (line = next_line(&cursor));) {
		if (blank(line)) {
			continue;
		}
		if (index < 0 || (row >= index && row < index + nb)) {
			int k = 0;
			for (char *s = strtok_r(line, SEPS, &save); s && (length < 0 || k < length); s = strtok_r(NULL, SEPS, &save)) {
				if (at + k < size) {
					out[at + k] = strtof(s, NULL);
				}
				k++;
			}
			at += length < 0 ? k : length;
		}
		row++;
	}
	(*env)->SetFloatArrayRegion(env, buf, 0, at < size ? at : size, out);
	free(out);
	free(traces);
	return JNI_TRUE;
}

/* Not served by the stand-in (no caller). */
JNIEXPORT jboolean JNICALL FN(TangoLoadAttributeFromTabindexF)(JNIEnv *env, jobject self, jobject config,
		jstring attribute, jintArray in, jint nbIndex, jfloatArray out) {
	return JNI_FALSE;
}
