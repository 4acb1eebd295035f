/*
 * Keeps the CIM qualifier declarations, classes and instances of a namespace in memory and answers
 * CIMOMHandle calls against them. A static table maps each lower-cased namespace name to three
 * Vectors, so every handle built for the same namespace reads and writes the same data. A class is
 * resolved against its superclass when it is created or replaced, so that its stored lists already
 * hold the inherited properties and methods. Instances are built from the class's properties and
 * are identified by the path made from their key properties. Association traversal scans every
 * class or every instance, and extrinsic methods go to a MethodProvider loaded by name.
 */
package org.ralraria.wbemcmd.cimom;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.utils.SimpleEnum;

//------------------------------------------------------------------------
/**
 *	The CIMOM's repository of one namespace, kept in memory: its qualifier
 *	declarations, classes and instances, shared by every handle on that
 *	namespace while the program runs.
 */
public class CIMOMHandleLocal implements CIMOMHandle {
	//	namespace name (lower case) -> { qualifier types, classes, instances }
	private static Hashtable		nameSpaces = new Hashtable();

	/**
	 * The namespace name keeps its case and is put into every path this handle returns.
	 */
	private String					nameSpace;
	private Vector					qualifierTypes;
	private Vector					classes;
	private Vector					instances;

	public CIMOMHandleLocal(CIMNameSpace ns) {
		nameSpace = ns.getNameSpace();
		Vector[] store;
		// The lookup and the insert form one step under the table's lock, so two handles opened at
		// once on a new namespace end up with one store, not two.
		synchronized (nameSpaces) {
			store = (Vector[])nameSpaces.get(nameSpace.toLowerCase());
			if (store == null) {
				store = new Vector[] { new Vector(), new Vector(), new Vector() };
				nameSpaces.put(nameSpace.toLowerCase(), store);
			}
		}
		qualifierTypes = store[0];
		classes = store[1];
		instances = store[2];
	}

	//------------------------------------------------------------------------
	//	qualifier declarations

	private int indexOfQualifierType(String name) {
		for (int i = 0; i < qualifierTypes.size(); i++)
			if (((CIMQualifierType)qualifierTypes.elementAt(i)).getName().equalsIgnoreCase(name))
				return i;
		return -1;
	}

	private int mustIndexOfQualifierType(CIMObjectPath path) throws CIMException {
		int i = indexOfQualifierType(path.getObjectName());
		if (i < 0)
			throw new CIMException("CIM_ERR_NOT_FOUND", new StringBuffer("Qualifier ").append(path.getObjectName()).toString());
		return i;
	}

	public CIMQualifierType getQualifierType(CIMObjectPath path) throws CIMException {
		return (CIMQualifierType)qualifierTypes.elementAt(mustIndexOfQualifierType(path));
	}

	public Enumeration enumQualifierTypes(CIMObjectPath path) throws CIMException {
		// The enumeration runs over a copy, so later adds or deletes do not change what a caller
		// is part way through reading.
		return ((Vector)qualifierTypes.clone()).elements();
	}

	public void setQualifierType(CIMObjectPath path, CIMQualifierType qt) throws CIMException {
		// A declaration whose name is already present (ignoring case) replaces the old one in the
		// same place; otherwise it is added at the end.
		int i = indexOfQualifierType(qt.getName());
		if (i < 0)
			qualifierTypes.addElement(qt);
		else
			qualifierTypes.setElementAt(qt, i);
	}

	public void deleteQualifierType(CIMObjectPath path) throws CIMException {
		qualifierTypes.removeElementAt(mustIndexOfQualifierType(path));
	}

	//------------------------------------------------------------------------
	//	classes

	private CIMClass findClass(String name) {
		for (int i = 0; name != null && i < classes.size(); i++)
			if (((CIMClass)classes.elementAt(i)).getName().equalsIgnoreCase(name))
				return (CIMClass)classes.elementAt(i);
		return null;
	}

	private CIMClass mustGetClass(String name, String error) throws CIMException {
		CIMClass cc = findClass(name);
		if (cc == null)
			throw new CIMException(error, new StringBuffer("Class ").append(name).toString());
		return cc;
	}

	/**
	 *	True when className is ancestor or one of its subclasses.
	 */
	private boolean isA(String className, String ancestor) {
		// Walks up the stored superclass chain. For example, with C under B under A, isA("C","A")
		// checks C, then B, then A and matches. The walk stops with false at a null name or at a
		// class that is not stored.
		for (CIMClass cc; className != null; className = cc == null ? null : cc.getSuperClass()) {
			if (className.equalsIgnoreCase(ancestor))
				return true;
			cc = findClass(className);
		}
		return false;
	}

	/**
	 *	Marks the class's own properties and methods with their origin and adds
	 *	those of the superclass that it does not override, propagated.
	 */
	private void inherit(CIMClass cc, Vector own, Vector inherited) {
		// Members declared here get this class as their origin, while propagated ones keep the
		// origin they already carry.
		for (int i = 0; i < own.size(); i++) {
			CIMProperty cp = (CIMProperty)own.elementAt(i);
			if (!cp.isPropagated())
				cp.setClassOrigin(cc.getName());
		}
		// Members of the superclass that are not overridden (matched by name, ignoring case) go in
		// front, in the superclass's order. For example, a superclass with a and b and a class
		// declaring b and c end up as a, b, c, where a is propagated and b is the class's own.
		for (int i = 0, at = 0; i < inherited.size(); i++) {
			CIMProperty sp = (CIMProperty)inherited.elementAt(i);
			if (CIMProperty.find(own, sp.getName()) == null) {
				// Copying keeps the propagated flag off the superclass's own object, though the
				// copy still shares its qualifier Vectors.
				CIMProperty cp = new CIMProperty(sp);
				cp.setPropagated(true);
				own.insertElementAt(cp, at++);
			}
		}
	}

	private void resolve(CIMClass cc) throws CIMException {
		// The superclass must already be stored. It was itself resolved when stored, so its lists
		// already hold all its ancestors' members, and one level of inheriting is enough.
		CIMClass sup = cc.getSuperClass() == null ? null : mustGetClass(cc.getSuperClass(), "CIM_ERR_INVALID_SUPERCLASS");
		inherit(cc, cc.getProperties(), sup == null ? new Vector() : sup.getProperties());
		inherit(cc, cc.getMethods(), sup == null ? new Vector() : sup.getMethods());
	}

	public CIMClass getClass(CIMObjectPath path, boolean localOnly) throws CIMException {
		// The stored object itself is returned, so changes made by a caller show up in the
		// repository.
		return mustGetClass(path.getObjectName(), "CIM_ERR_NOT_FOUND");
	}

	/**
	 *	No class name: the classes without a superclass (deep: all); else the
	 *	class's direct subclasses (deep: all its descendants).
	 */
	private Vector subclasses(String name, boolean deep) throws CIMException {
		Vector v = new Vector();
		// A null or empty name means the top of the tree.
		if (name == null || name.length() == 0) {
			for (int i = 0; i < classes.size(); i++)
				if (deep || ((CIMClass)classes.elementAt(i)).getSuperClass() == null)
					v.addElement(classes.elementAt(i));
			return v;
		}
		mustGetClass(name, "CIM_ERR_NOT_FOUND");
		for (int i = 0; i < classes.size(); i++) {
			CIMClass cc = (CIMClass)classes.elementAt(i);
			// With deep set, each child is followed straight away by all its descendants, which
			// gives a depth-first order.
			if (cc.getSuperClass() != null && cc.getSuperClass().equalsIgnoreCase(name)) {
				v.addElement(cc);
				if (deep)
					v.addAll(subclasses(cc.getName(), true));
			}
		}
		return v;
	}

	public Enumeration enumClass(CIMObjectPath path, boolean deep, boolean localOnly) throws CIMException {
		return subclasses(path.getObjectName(), deep).elements();
	}

	public Enumeration enumClassNames(CIMObjectPath path, boolean deep) throws CIMException {
		SimpleEnum se = new SimpleEnum();
		for (Enumeration e = enumClass(path, deep, true); e.hasMoreElements(); )
			se.addElement(new CIMObjectPath(((CIMClass)e.nextElement()).getName(), nameSpace));
		return se;
	}

	public void createClass(CIMObjectPath path, CIMClass cc) throws CIMException {
		// Names clash ignoring case. If resolve throws, the class is not added.
		if (findClass(cc.getName()) != null)
			throw new CIMException("CIM_ERR_ALREADY_EXISTS", new StringBuffer("Class ").append(cc.getName()).toString());
		resolve(cc);
		classes.addElement(cc);
	}

	public void setClass(CIMObjectPath path, CIMClass cc) throws CIMException {
		int i = classes.indexOf(mustGetClass(cc.getName(), "CIM_ERR_NOT_FOUND"));
		// Rejects a new superclass that is this class or one of its descendants, since that would
		// make the chain loop. For example, with B under A, setting A's superclass to B gives
		// isA("B","A") true and is refused.
		if (isA(cc.getSuperClass(), cc.getName()))
			throw new CIMException("CIM_ERR_INVALID_SUPERCLASS", new StringBuffer("Class ").append(cc.getSuperClass()).toString());
		resolve(cc);
		classes.setElementAt(cc, i);
	}

	public void deleteClass(CIMObjectPath path) throws CIMException {
		CIMClass cc = mustGetClass(path.getObjectName(), "CIM_ERR_NOT_FOUND");
		// Only direct subclasses, and instances of exactly this class, block the delete.
		if (subclasses(cc.getName(), false).size() > 0)
			throw new CIMException("CIM_ERR_CLASS_HAS_CHILDREN", new StringBuffer("Class ").append(cc.getName()).toString());
		for (int i = 0; i < instances.size(); i++)
			if (((CIMInstance)instances.elementAt(i)).getClassName().equalsIgnoreCase(cc.getName()))
				throw new CIMException("CIM_ERR_CLASS_HAS_INSTANCES", new StringBuffer("Class ").append(cc.getName()).toString());
		classes.removeElement(cc);
	}

	//------------------------------------------------------------------------
	//	instances

	private CIMObjectPath pathOf(CIMInstance ci) {
		// Identity comes from the class name and the key properties alone, so two instances whose
		// keys are equal are treated as the same instance.
		CIMObjectPath cop = new CIMObjectPath(ci.getClassName(), ci.getKeyValuePairs());
		cop.setNameSpace(nameSpace);
		return cop;
	}

	/**
	 * Each lookup rebuilds the path of every stored instance, one after another.
	 */
	private CIMInstance findInstance(CIMObjectPath path) {
		for (int i = 0; i < instances.size(); i++)
			if (path.equals(pathOf((CIMInstance)instances.elementAt(i))))
				return (CIMInstance)instances.elementAt(i);
		return null;
	}

	private CIMInstance mustGetInstance(CIMObjectPath path) throws CIMException {
		// The class is checked first, so an unknown class reports CIM_ERR_INVALID_CLASS rather
		// than CIM_ERR_NOT_FOUND.
		mustGetClass(path.getObjectName(), "CIM_ERR_INVALID_CLASS");
		CIMInstance ci = findInstance(path);
		if (ci == null)
			throw new CIMException("CIM_ERR_NOT_FOUND", new StringBuffer("Instance ").append(path).toString());
		return ci;
	}

	private CIMProperty mustGetProperty(CIMInstance ci, String name) throws CIMException {
		CIMProperty cp = ci.getProperty(name);
		if (cp == null)
			throw new CIMException("CIM_ERR_NO_SUCH_PROPERTY", name);
		return cp;
	}

	/**
	 *	Sets the value of the property, in the property's type.
	 */
	private void setValue(CIMProperty cp, CIMValue cv) {
		// The value is rebuilt in the property's declared type; a null value clears the property.
		cp.setValue(cv == null ? null : new CIMValue(cv.getValue(), cp.getType()));
	}

	public CIMInstance getInstance(CIMObjectPath path, boolean localOnly) throws CIMException {
		return mustGetInstance(path);
	}

	public Enumeration enumInstances(CIMObjectPath path, boolean deep, boolean localOnly) throws CIMException {
		String name = mustGetClass(path.getObjectName(), "CIM_ERR_INVALID_CLASS").getName();
		Vector v = new Vector();
		for (int i = 0; i < instances.size(); i++) {
			CIMInstance ci = (CIMInstance)instances.elementAt(i);
			// A deep enumeration also takes instances of any stored subclass, through the
			// superclass chain.
			if (ci.getClassName().equalsIgnoreCase(name) || (deep && isA(ci.getClassName(), name)))
				v.addElement(ci);
		}
		return v.elements();
	}

	public Enumeration enumInstanceNames(CIMObjectPath path) throws CIMException {
		SimpleEnum se = new SimpleEnum();
		// Names are always gathered deep.
		for (Enumeration e = enumInstances(path, true, false); e.hasMoreElements(); )
			se.addElement(pathOf((CIMInstance)e.nextElement()));
		return se;
	}

	/**
	 *	The new instance has the class's properties, with the values given or
	 *	else the class's defaults.
	 */
	public CIMObjectPath createInstance(CIMObjectPath path, CIMInstance ci) throws CIMException {
		// Only the class's properties are kept: given properties that the class lacks are dropped,
		// and those not given keep the class's default values.
		CIMClass cc = mustGetClass(ci.getClassName(), "CIM_ERR_INVALID_CLASS");
		Vector properties = new Vector();
		for (int i = 0; i < cc.getProperties().size(); i++) {
			// Each property is copied, so setting its value leaves the class's default as it was.
			CIMProperty cp = new CIMProperty((CIMProperty)cc.getProperties().elementAt(i));
			CIMProperty given = ci.getProperty(cp.getName());
			if (given != null)
				setValue(cp, given.getValue());
			properties.addElement(cp);
		}
		CIMInstance ni = new CIMInstance(cc.getName(), properties);
		CIMObjectPath cop = pathOf(ni);
		if (findInstance(cop) != null)
			throw new CIMException("CIM_ERR_ALREADY_EXISTS", new StringBuffer("Instance ").append(cop).toString());
		instances.addElement(ni);
		return cop;
	}

	public void setInstance(CIMObjectPath path, CIMInstance ci, boolean includeQualifiers, String[] propertyList) throws CIMException {
		// Properties are written one at a time, so an unknown name throws after the earlier ones
		// are already changed. Changing a key property changes the path the instance is found
		// under afterwards.
		CIMInstance stored = mustGetInstance(path);
		for (int i = 0; i < ci.getProperties().size(); i++) {
			CIMProperty cp = (CIMProperty)ci.getProperties().elementAt(i);
			if (CIMClass.listed(propertyList, cp.getName()))
				setValue(mustGetProperty(stored, cp.getName()), cp.getValue());
		}
	}

	public void deleteInstance(CIMObjectPath path) throws CIMException {
		instances.removeElement(mustGetInstance(path));
	}

	public CIMValue getProperty(CIMObjectPath path, String propertyName) throws CIMException {
		return mustGetProperty(mustGetInstance(path), propertyName).getValue();
	}

	public void setProperty(CIMObjectPath path, String propertyName, CIMValue value) throws CIMException {
		setValue(mustGetProperty(mustGetInstance(path), propertyName), value);
	}

	//------------------------------------------------------------------------
	//	associations

	private static boolean matches(String name, String filter) {
		// A null filter matches any name.
		return filter == null || filter.equalsIgnoreCase(name);
	}

	private static void addOnce(SimpleEnum se, Vector found, Object o) {
		// Each result is answered once, even when several associations lead to it; contains
		// compares with equals.
		if (!found.contains(o)) {
			found.addElement(o);
			se.addElement(o);
		}
	}

	/**
	 *	Follows the associations that point at the source object, through the
	 *	reference property named role (any, when null). associators: answers the
	 *	objects that the association's other reference properties (named resultRole)
	 *	point at, of resultClass; else the associations themselves, of resultClass.
	 *	names: answers paths, else objects. For a class, the association classes'
	 *	REFERENCECLASS names are followed, and only names are answered.
	 */
	private Enumeration traverse(CIMObjectPath path, String assocClass, String resultClass, String role, String resultRole,
			boolean associators, boolean names) throws CIMException {
		SimpleEnum se = new SimpleEnum();
		Vector found = new Vector();
		// A path without keys means the source is a class.
		if (path.getKeys() == null || path.getKeys().size() == 0) {
			mustGetClass(path.getObjectName(), "CIM_ERR_NOT_FOUND");
			// The loop runs only when names are asked for, so a class source gives an empty result
			// for object requests.
			for (int i = 0; names && i < classes.size(); i++) {
				CIMClass ac = (CIMClass)classes.elementAt(i);
				Vector refs = ac.getProperties();
				for (int j = 0; (assocClass == null || isA(ac.getName(), assocClass)) && j < refs.size(); j++) {
					CIMProperty r = (CIMProperty)refs.elementAt(j);
					// A reference matches when its REFERENCECLASS is the source class or one of
					// that class's ancestors.
					if (!r.isReference() || !matches(r.getName(), role) || !isA(path.getObjectName(), r.getReferenceClass()))
						continue;
					if (!associators && (resultClass == null || isA(ac.getName(), resultClass)))
						addOnce(se, found, new CIMObjectPath(ac.getName(), nameSpace));
					// For associators, the answer is the class named by each other matching
					// reference, never the reference at j itself.
					for (int k = 0; associators && k < refs.size(); k++) {
						CIMProperty r2 = (CIMProperty)refs.elementAt(k);
						if (k != j && r2.isReference() && matches(r2.getName(), resultRole)
								&& (resultClass == null || isA(r2.getReferenceClass(), resultClass)))
							addOnce(se, found, new CIMObjectPath(r2.getReferenceClass(), nameSpace));
					}
				}
			}
			return se;
		}
		// A path with keys means the source is an instance, which must exist.
		mustGetInstance(path);
		for (int i = 0; i < instances.size(); i++) {
			CIMInstance a = (CIMInstance)instances.elementAt(i);
			Vector refs = a.getProperties();
			for (int j = 0; (assocClass == null || isA(a.getClassName(), assocClass)) && j < refs.size(); j++) {
				CIMProperty r = (CIMProperty)refs.elementAt(j);
				// Only references whose value is the source's path lead anywhere.
				if (!r.isReference() || r.getValue() == null || !matches(r.getName(), role) || !path.equals(r.getValue().getValue()))
					continue;
				if (!associators && (resultClass == null || isA(a.getClassName(), resultClass)))
					addOnce(se, found, names ? (Object)pathOf(a) : a);
				for (int k = 0; associators && k < refs.size(); k++) {
					CIMProperty r2 = (CIMProperty)refs.elementAt(k);
					if (k == j || !r2.isReference() || r2.getValue() == null || !matches(r2.getName(), resultRole))
						continue;
					// A reference whose target is not stored is skipped.
					CIMInstance t = findInstance((CIMObjectPath)r2.getValue().getValue());
					if (t != null && (resultClass == null || isA(t.getClassName(), resultClass)))
						addOnce(se, found, names ? (Object)pathOf(t) : t);
				}
			}
		}
		return se;
	}

	public Enumeration associatorNames(CIMObjectPath path, String assocClass, String resultClass, String role, String resultRole) throws CIMException {
		return traverse(path, assocClass, resultClass, role, resultRole, true, true);
	}

	public Enumeration associators(CIMObjectPath path, String assocClass, String resultClass, String role, String resultRole,
			boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException {
		return traverse(path, assocClass, resultClass, role, resultRole, true, false);
	}

	public Enumeration referenceNames(CIMObjectPath path, String resultClass, String role) throws CIMException {
		// References take no association class or result role, so those filters are null.
		return traverse(path, null, resultClass, role, null, false, true);
	}

	public Enumeration references(CIMObjectPath path, String resultClass, String role,
			boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException {
		return traverse(path, null, resultClass, role, null, false, false);
	}

	//------------------------------------------------------------------------
	//	extrinsic methods

	/**
	 *	Runs the method through the provider that the class's Provider qualifier names.
	 */
	public CIMValue invokeMethod(CIMObjectPath path, String methodName, Vector inParams) throws CIMException {
		CIMClass cc = mustGetClass(path.getObjectName(), "CIM_ERR_NOT_FOUND");
		// An instance is checked for only when the path carries keys.
		if (path.getKeys() != null && path.getKeys().size() > 0)
			mustGetInstance(path);
		// Inherited methods are found too, because resolve already copied them into the class.
		if (CIMProperty.find(cc.getMethods(), methodName) == null)
			throw new CIMException("CIM_ERR_METHOD_NOT_FOUND", methodName);
		CIMProperty provider = cc.getQualifier("Provider");
		MethodProvider mp;
		try {
			// A missing Provider qualifier, a class that cannot be loaded or built, or a class
			// that is not a MethodProvider all end up as CIM_ERR_METHOD_NOT_AVAILABLE. A new
			// provider object is made for each call.
			mp = (MethodProvider)Class.forName(provider.getValue().toString()).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new CIMException("CIM_ERR_METHOD_NOT_AVAILABLE", new StringBuffer("No provider for ").append(cc.getName()).toString());
		}
		// Exceptions from the provider pass out unchanged.
		return mp.invokeMethod(path, methodName, inParams);
	}
}
