// Stand-in for the obfuscated OkGo-style HTTP library's StringCallback (b.b.c.e.e): the body as text.
package b.b.c.e;

public abstract class e extends a<String> {

    @Override
    public String d(String body) {
        return body;
    }
}
